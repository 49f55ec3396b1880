/*
 * Wraps a load callback so that the executor running the load is shut down after either a failure
 * or a success is delivered; the finally blocks shut it down even when the delegate throws.
 */
package app.channel;

import C.V_2;

import Z2.F_2;

import java.util.concurrent.ThreadPoolExecutor;

public final class ForwardingCallback extends F_2 {
    public final F_2 delegate;
    public final ThreadPoolExecutor executor;

    public ForwardingCallback(F_2 delegate,
            ThreadPoolExecutor executor) {
        this.delegate = delegate;
        this.executor = executor;
    }

    @Override
    public final void a(Throwable throwable) {
        ThreadPoolExecutor executor = this.executor;
        try {
            this.delegate.a(throwable);
        } finally {
            executor.shutdown();
        }
    }

    @Override
    public final void b(V_2 result) {
        ThreadPoolExecutor executor = this.executor;
        try {
            this.delegate.b(result);
        } finally {
            executor.shutdown();
        }
    }
}
