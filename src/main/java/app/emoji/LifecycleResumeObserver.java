/*
 * On resume, posts TraceInitTask to the main looper to run 500 ms later, then passes itself to
 * lifecycle.b.
 */
package app.emoji;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.emoji2.text.EmojiCompatInitializer;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/** Schedules the font loading on the next lifecycle resume, then stops observing. */
public final class LifecycleResumeObserver implements DefaultLifecycleObserver {
  public final androidx.lifecycle.p_2 lifecycle;

  public LifecycleResumeObserver(EmojiCompatInitializer mEmojiCompatInitializer, androidx.lifecycle.p_2 lifecycle) {
    this.lifecycle = lifecycle;
  }

  /**
   * From API 28 the handler comes from AsyncHandlers.createAsync, and earlier it is a plain
   * Handler; both run on the main looper.
   */
  @Override
  public final void onResume(LifecycleOwner owner) {
    (Build.VERSION.SDK_INT >= 28 ? AsyncHandlers.createAsync(Looper.getMainLooper()) : new Handler(Looper.getMainLooper())).postDelayed(new TraceInitTask(), 500L);
    lifecycle.b(this);
  }
}
