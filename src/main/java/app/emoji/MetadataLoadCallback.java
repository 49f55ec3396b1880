/*
 * On success, stores the buffer and a MetadataHolder pairing it with the compat's glyph checker in
 * the shared LoaderState. It then marks the compat loaded and notifies waiting init callbacks; a
 * failure goes to onLoadFailed.
 */
package app.emoji;

import app.core.ResultCallback;

import emojidata.MetadataBuffer;

import processing.MetadataHolder;

import signing.SignatureQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;

/** Stores the loaded metadata and notifies the waiting init callbacks. */
public final class MetadataLoadCallback extends ResultCallback {
  public final LoaderState state;

  public MetadataLoadCallback(LoaderState mLoaderState) {
    state = mLoaderState;
  }

  @Override
  public final void onSuccess(MetadataBuffer buffer) {
    state.buffer = buffer;
    MetadataBuffer loaded = state.buffer;
    new SignatureQuery(3);
    GlyphChecker checker = state.compat.glyphChecker;
    MetadataHolder holder = new MetadataHolder();
    holder.buffer = loaded;
    holder.glyphChecker = checker;
    state.metadata = holder;
    state.compat.getClass();
      final List<InitCallback> initCallbacks = new ArrayList<>();

      ((ReadWriteLock) state.compat.lock).writeLock().lock();
      // The state change and the callback hand-off happen together under the write lock, and
      // clearing the list means each callback is notified once.
      try {
        state.compat.loadState = 1; // SUCCESS
        initCallbacks.addAll(state.compat.initCallbacks);
        state.compat.initCallbacks.clear();
      } finally {
        ((ReadWriteLock) state.compat.lock).writeLock().unlock();
      }

      final int loadState = state.compat.loadState;
      // Posted after unlocking, so callbacks run on the handler's thread without the lock held.
      state.compat.mainHandler.post(new CallbackTask(initCallbacks, loadState, null));
  }

  @Override
  public final void onFailure(Throwable throwable) {
    state.compat.onLoadFailed(throwable);
  }
}
