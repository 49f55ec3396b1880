/*
 * Holds networking state shared across the bridge: a 12-thread pool, a tag-to-Call map for
 * in-flight requests and one configured OkHttpClient. It also provides a bounded stream reader for
 * response bodies.
 */
package app.bridge;

import app.core.Closeables;
import app.core.LocalizedText;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public abstract class NetworkHelper {
    public static final ExecutorService executor = Executors.newFixedThreadPool(12);
    public static final ConcurrentHashMap<String, Call> callsByTag = new ConcurrentHashMap<>();
    public static final OkHttpClient client;

    static {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        TimeUnit timeUnit = TimeUnit.SECONDS;
        // A connect may take 15 s and each read or write 25 s, but the whole call, including
        // redirects and retries, is cut off at 150 s.
        clientBuilder.connectTimeout(15L, timeUnit);
        clientBuilder.readTimeout(25L, timeUnit);
        clientBuilder.writeTimeout(25L, timeUnit);
        clientBuilder.callTimeout(150L, timeUnit);
        clientBuilder.followRedirects(true);
        clientBuilder.followSslRedirects(true);
        clientBuilder.retryOnConnectionFailure(true);
        client = clientBuilder.build();
    }

    /** Reads the whole stream and closes it, failing once more than maxBytes have been read. */
    public static byte[] readLimited(InputStream inputStream, int maxBytes) throws IOException {
        byte[] bytes;
        try {
            // The buffer starts at maxBytes or 256 KB, whichever is smaller, and grows as needed.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(maxBytes, 262144));
            byte[] chunk = new byte[32768];
            int total = 0;
            while (true) {
                int read = inputStream.read(chunk);
                if (read < 0) {
                    break;
                }
                total += read;
                // The check runs before the write, so over-limit bytes are never buffered. With
                // maxBytes 65536, two 32768-byte reads total exactly 65536 and pass, but any
                // further byte pushes the total past the limit and throws.
                if (total > maxBytes) {
                    // maxBytes / 1024 / 1024 is integer division, so the 32 MB cap shows as 32.
                    throw new IllegalStateException(LocalizedText.translate("\u5a92\u4f53\u54cd\u5e94\u8d85\u8fc7 " + maxBytes / 1024 / 1024
                            + " MB \u5b89\u5168\u4e0a\u9650",
                            "The media response exceeds the " + maxBytes / 1024 / 1024 + " MB safety limit"));
                }
                buffer.write(chunk, 0, read);
            }
            bytes = buffer.toByteArray();
        } catch (Throwable e) {
            Closeables.closeFinally(inputStream, e);
            throw e;
        }
        inputStream.close();
        return bytes;
    }
}
