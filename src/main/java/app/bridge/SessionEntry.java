package app.bridge;

import calls.CancelableCall;
import http.Connection;

public final class SessionEntry {
  public final CancelableCall source;

  /**
   * Volatile so closeSession on another thread sees a connection set after creation.
   */
  public volatile Connection connection;

  public SessionEntry(CancelableCall source) {
    super();
    this.source = source;
  }
}
