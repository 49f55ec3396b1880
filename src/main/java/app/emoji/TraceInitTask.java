/*
 * Loads EmojiCompat inside a system trace section when an instance is set; otherwise it only opens
 * and closes the section.
 */
package app.emoji;

import android.os.Trace;

import tracing.TraceState;

/** Loads the configured {@link EmojiCompat} instance inside a trace section. */
public final class TraceInitTask implements Runnable {
    @Override
    public final void run() {
        try {
            int level = TraceState.level;
            Trace.beginSection("EmojiCompat.EmojiCompatInitializer.run");
            if (EmojiCompat.instance != null) {
                EmojiCompat.get().load();
            }
        } finally {
            int level = TraceState.level;
            // Runs even if load throws, keeping begin and end balanced.
            Trace.endSection();
        }
    }
}
