/*
 * Wraps a Guava copy in try-with-resources, so both streams are closed even when the copy throws.
 * The output is closed before the input. Returns the number of bytes copied.
 */
package io;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public abstract class StreamUtils {
    /**
     * Copies everything from in to out, then closes both.
     */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        try (InputStream input = in; OutputStream output = out) {
            return ByteStreams.copy(input, output);
        }
    }
}
