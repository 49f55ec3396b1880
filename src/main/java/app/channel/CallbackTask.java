/*
 * Runnable that, by kind, notifies a snapshot of init callbacks, forwards a code to an M2.l_2
 * callback, or records a code in a fragment's lazily created p.r_2 holder. For kind 0 the code is
 * the load state, and for the others it is a plain value.
 */
package app.channel;

import a3.z0_2;

import java.util.ArrayList;
import java.util.List;

public final class CallbackTask implements Runnable {
    public final Object payload;

    public final int kind;

    public final int code;

    /**
     * The callback list is copied, so later changes to the caller's list do not affect this run;
     * throwable is not stored.
     */
    public CallbackTask(List callbacks, int code, Throwable throwable) {
        this.kind = 0;
        z0_2.d(callbacks, "initCallbacks cannot be null");
        this.payload = new ArrayList<>(callbacks);
        this.code = code;
    }

    public CallbackTask(M2.l_2 callback, int code) {
        this.kind = 1;
        this.payload = callback;
        this.code = code;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                {
                    ArrayList<InitCallback> callbacks = (ArrayList) payload;
                    int size = callbacks.size();
                    int state = code;
                    int index = 0;
                    // Only state 1 calls onInitialized. Any other state walks the list without
                    // notifying anyone, and getClass throws on a null entry.
                    if (state == 1) {
                        while (index < size) {
                            InitCallback callback = callbacks.get(index);
                            callback.onInitialized();
                            ++index;
                        }
                    } else {
                        while (index < size) {
                            InitCallback callback = callbacks.get(index);
                            callback.getClass();
                            ++index;
                        }
                    }
                    return;
                }
            case 1:
                {
                    M2.l_2 callback = (M2.l_2) payload;
                    callback.i(code);
                    return;
                }
            default:
                {
                    p.n_2 fragment = (p.n_2) payload;
                    p.u_2 model = fragment.U0;
                    // The holder is created on first use, so the code is never passed to a null
                    // holder.
                    if (model.e == null) {
                        model.e = new p.r_2();
                    }

                    model.e.a(code);
                    return;
                }
        }
    }

    /**
     * charSequence is ignored; kind 2 sends run to the default branch.
     */
    public CallbackTask(p.n_2 callback, int code, CharSequence charSequence) {
        this.kind = 2;
        this.payload = callback;
        this.code = code;
    }
}
