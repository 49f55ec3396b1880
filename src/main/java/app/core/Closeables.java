/*
 * Closes a resource at the end of a block while keeping any earlier failure as the primary one.
 */
package app.core;

import java.io.Closeable;

public abstract class Closeables {
    public static final void closeFinally(Closeable closeable, Throwable failure) {
        try {
            if (closeable != null) {
                // With no earlier failure, an exception from close propagates out.
                if (failure == null) {
                    closeable.close();
                    return;
                }
                try {
                    closeable.close();
                } catch (Throwable e) {
                    // With an earlier failure, a close exception is added to it as suppressed
                    // instead of escaping.
                    failure.addSuppressed(e);
                }
            }
        } catch (Throwable e) {
            // Rethrows unchanged through sneakyThrow, so a checked IOException from close needs no
            // throws clause here.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
