/*
 * Sends stored bytes as a successful method result when run, so the reply can be posted as a
 * Runnable.
 */
package app.bridge;

import io.flutter.plugin.common.MethodChannel;

public final class SuccessRunnable implements Runnable {
    public final int kind;
    public final MethodChannel.Result result;
    public final byte[] data;

    public SuccessRunnable(MethodChannel.Result result, byte[] data, int kind) {
        this.kind = kind;
        this.result = result;
        this.data = data;
    }

    @Override
    public final void run() {
        byte[] data = this.data;
        MethodChannel.Result result = this.result;
        // Both kinds send the same reply with the same array.
        switch (this.kind) {
            case 0:
                result.success(data);
                return;
            default:
                result.success(data);
                return;
        }
    }
}
