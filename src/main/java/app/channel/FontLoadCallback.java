/*
 * Receives the outcome of a font metadata load for a CompatState. A failure is passed to the
 * config's d method. Success stores the metadata, builds the processor from it, and moves the
 * config to state 1.
 */
package app.channel;

import C.V_2;

import C0.j_2;

import Z2.F_2;

import java.util.ArrayList;
import java.util.concurrent.locks.ReadWriteLock;

public final class FontLoadCallback extends F_2 {
    public final CompatState state;

    public FontLoadCallback(CompatState state) {
        this.state = state;
    }

    @Override
    public final void a(Throwable throwable) {
        state.config.d(throwable);
    }

    @Override
    public final void b(V_2 metadataRepo) {
        CompatState state = this.state;
        state.metadata = metadataRepo;
        state.processor = new B.w_2(state.metadata, new K2.g_2(13),
                state.config.h);
        j_2 j = state.config;
        j.getClass();
        ArrayList callbacks = new ArrayList<>();
        ((ReadWriteLock) j.a).writeLock().lock();
        // Under the write lock the state becomes 1 and pending callbacks move into a local list,
        // then are notified via j.d outside the lock, so no callback runs while it is held.
        try {
            j.c = 1;
            callbacks.addAll(j.b);
            j.b.clear();
        } finally {
            ((ReadWriteLock) j.a).writeLock().unlock();
        }
        j.d.post(new CallbackTask(callbacks, j.c, null));
    }
}
