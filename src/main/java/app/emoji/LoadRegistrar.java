package app.emoji;

import app.core.ResultCallback;

/** Starts a load whose outcome is reported to the given callback. */
public interface LoadRegistrar {

  /**
   * The outcome of the started load is reported through registerResult.
   */
  void register(ResultCallback registerResult);
}
