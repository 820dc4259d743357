/*
 * Writes text files through Guava's CharSink, which opens, writes and closes the file in one call.
 */
package fileio;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * File helpers for the vault's own files.
 */
public abstract class FileUtils {

    /**
     * Replaces the file's content with text, as UTF-8.
     */
    public static void writeText(File file, String text) throws IOException {
        // The file is created or truncated first; a missing parent directory makes this throw.
        Files.asCharSink(file, StandardCharsets.UTF_8).write(text);
    }
}
