/*
 * Tracks one HTTP call and, once it arrives, the response it produced.
 */
package app.bridge;

import okhttp3.Call;
import okhttp3.Response;

public final class SessionEntry {
  public final Call call;

  /**
   * Volatile because it may be set on one thread and read on another, as in closeSession.
   */
  public volatile Response response;

  public SessionEntry(Call call) {
    super();
    this.call = call;
  }
}
