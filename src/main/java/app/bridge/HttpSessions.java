/*
 * Holds process-wide HTTP state: one shared OkHttp client, a fixed pool of four threads, and a map
 * of calls by session id that closeSession tears down.
 */
package app.bridge;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;

public abstract class HttpSessions {
  public static final ExecutorService executor = Executors.newFixedThreadPool(4);

  public static final OkHttpClient client;

  public static final ConcurrentHashMap<String, SessionEntry> sessions;

  static {
    // Allows 15 seconds to connect and 120 seconds between reads; failed connections are retried
    // and redirects are followed.
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    TimeUnit unit = TimeUnit.SECONDS;
    builder.connectTimeout(15L, unit);
    builder.readTimeout(120L, unit);
    builder.retryOnConnectionFailure(true);
    builder.followRedirects(true);
    client = builder.build();
    sessions = new ConcurrentHashMap<>();
  }

  public static void closeSession(String id) {
    // Removing the entry first means a second close of the same id finds nothing and does nothing;
    // an unknown id is ignored the same way.
    SessionEntry entry = sessions.remove(id);
    if (entry != null) {
      // The call is cancelled whether or not a response has arrived, and a response that is
      // already stored is closed.
      entry.call.cancel();
      Response response = entry.response;
      if (response != null) {
        response.close();
      }
    }
  }
}
