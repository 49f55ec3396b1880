/*
 * Carries a method result and a caught exception so the error reply can be posted as a Runnable
 * and sent on whichever thread runs it.
 */
package app.bridge;

import io.flutter.plugin.common.MethodChannel;

/**
 * Turns an exception into an error reply: kind 0 uses download_http, kind 1 media_http.
 */
public final class ErrorRunnable implements Runnable {
    public final int kind;
    public final MethodChannel.Result result;
    public final Exception exception;

    public ErrorRunnable(MethodChannel.Result result, Exception exception, int kind) {
        this.kind = kind;
        this.result = result;
        this.exception = exception;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Kind 0 passes the message through as is, even when it is null.
                String message = this.exception.getMessage();
                this.result.error("download_http", message, null);
                return;
            default:
                Throwable exception = this.exception;
                String detail = exception.getMessage();
                // Other kinds never send a null message, because an exception without one falls
                // back to its class name: a bare SocketTimeoutException is reported as
                // "SocketTimeoutException".
                String text = detail == null ? exception.getClass().getSimpleName() : detail;
                this.result.error("media_http", text, null);
                return;
        }
    }
}
