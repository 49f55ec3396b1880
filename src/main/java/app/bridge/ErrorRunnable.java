package app.bridge;

import channel.MethodResult;
import scanner.AlreadyStartedException;
import scanner.CameraException;
import scanner.NoCameraException;

/**
 * Turns an exception into an error reply: kind 0 uses download_http, kind 1 media_http, and kind 2
 * maps scanner exceptions to fixed codes.
 */
public final class ErrorRunnable implements Runnable {
    public final int kind;
    public final MethodResult result;
    public final Exception exception;

    public ErrorRunnable(MethodResult result, Exception exception, int kind) {
        this.kind = kind;
        this.result = result;
        this.exception = exception;
    }

    /**
     * Exception-first argument order picks this constructor, which always uses the scanner
     * mapping.
     */
    public ErrorRunnable(Exception exception, MethodResult result) {
        this.kind = 2;
        this.exception = exception;
        this.result = result;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // The message may be null and is sent as is.
                String message = this.exception.getMessage();
                this.result.error("download_http", message, null);
                return;
            case 1:
                Throwable exception = this.exception;
                String message2 = exception.getMessage();
                // Falls back to the class name so the reply always carries text.
                String s = message2 == null ? exception.getClass().getSimpleName() : message2;
                this.result.error("media_http", s, null);
                return;
            default:
                Exception exception2 = this.exception;
                // Checked in this order; any other type gets the generic code, and the exception's
                // own message is never sent.
                boolean alreadyStarted = exception2 instanceof AlreadyStartedException;
                MethodResult result = this.result;
                if (alreadyStarted) {
                    result.error("MOBILE_SCANNER_ALREADY_STARTED_ERROR", "The scanner was already started.", null);
                } else if (exception2 instanceof CameraException) {
                    result.error("MOBILE_SCANNER_CAMERA_ERROR", "An error occurred when opening the camera.", null);
                } else if (exception2 instanceof NoCameraException) {
                    result.error("MOBILE_SCANNER_NO_CAMERA_ERROR", "No cameras available.", null);
                } else {
                    result.error("MOBILE_SCANNER_GENERIC_ERROR", "An unknown error occurred.", null);
                }
                return;
        }
    }
}
