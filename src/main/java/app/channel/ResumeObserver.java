/*
 * Lifecycle observer that, on resume, schedules an o_2 task on the main looper 500 ms later and
 * then passes itself to the lifecycle's b method. On API 28 and later the handler comes from
 * b_2.a, earlier versions use a plain main-looper Handler, and the initializer argument is not
 * kept.
 */
package app.channel;

import C0.b_2;
import C0.o_2;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.emoji2.text.EmojiCompatInitializer;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public final class ResumeObserver implements DefaultLifecycleObserver {

    public final androidx.lifecycle.p_2 lifecycle;

    public ResumeObserver(EmojiCompatInitializer initializer, androidx.lifecycle.p_2 lifecycle) {
        this.lifecycle = lifecycle;
    }

    @Override
    public final void onResume(LifecycleOwner owner) {
        Handler h;
        if (Build.VERSION.SDK_INT >= 28) {
            h = b_2.a(Looper.getMainLooper());
        } else {
            h = new Handler(Looper.getMainLooper());
        }
        h.postDelayed(new o_2(), 500L);
        lifecycle.b(this);
    }
}
