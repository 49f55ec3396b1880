/*
 * Forwards a load result or failure to a delegate, then shuts down the executor that ran the load.
 */
package app.emoji;

import app.core.ResultCallback;

import emojidata.MetadataBuffer;

import java.util.concurrent.ThreadPoolExecutor;

/** Shuts the executor down as soon as the delegate got the result. */
public final class ExecutorShutdownCallback extends ResultCallback {

  public final ResultCallback delegate;
  public final ThreadPoolExecutor executor;

  public ExecutorShutdownCallback(
      ResultCallback mignoreemoji,
      ThreadPoolExecutor executor) {
    this.delegate = mignoreemoji;
    this.executor = executor;
  }

  @Override
  public final void onSuccess(MetadataBuffer result) {
    // The finally block shuts the executor down even if the delegate throws; shutdown rejects new
    // tasks but lets already submitted ones finish.
    try {
      delegate.onSuccess(result);
    } finally {
      executor.shutdown();
    }
  }

  @Override
  public final void onFailure(Throwable throwable) {
    try {
      delegate.onFailure(throwable);
    } finally {
      executor.shutdown();
    }
  }
}
