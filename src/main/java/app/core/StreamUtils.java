/*
 * Copies an input stream into an output stream through an 8192-byte buffer and returns the number
 * of bytes copied.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class StreamUtils {
    public static final long copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[8192];
        int read = inputStream.read(buffer);
        long total = 0L;
        // Loops until read returns -1. For example, 20000 bytes could arrive as reads of 8192,
        // 8192 and 3616, giving a total of 20000. Neither stream is closed here.
        while (read >= 0) {
            outputStream.write(buffer, 0, read);
            total += read;
            read = inputStream.read(buffer);
        }
        return total;
    }
}
