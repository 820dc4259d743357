/*
 * Turns an input stream into one string, decoding it as UTF-8 with Guava's CharStreams.
 */
package fileio;

import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Reads text streams as UTF-8.
 */
public abstract class TextReader {

    /**
     * Reads the whole stream and closes it.
     */
    public static String readText(InputStream inputStream) throws IOException {
        // Closing the reader also closes the stream, even when reading throws; invalid UTF-8 bytes
        // become replacement characters.
        try (Reader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)) {
            return CharStreams.toString(reader);
        }
    }
}
