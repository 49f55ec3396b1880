/*
 * Sends a stored map as a successful method result when run, so the reply can be posted as a
 * Runnable.
 */
package app.bridge;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public final class MapSuccessRunnable implements Runnable {
    public final int kind;
    public final MethodChannel.Result result;
    public final Object value;

    public MapSuccessRunnable(MethodChannel.Result result, Map map, int kind) {
        this.kind = kind;
        this.result = result;
        this.value = map;
    }

    @Override
    public final void run() {
        // Both branches do the same thing, so the kind has no effect on the reply.
        switch (this.kind) {
            case 0:
                this.result.success(this.value);
                return;
            default:
                this.result.success(this.value);
                return;
        }
    }
}
