package app.callbacks;

import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.functions.Function1;

/**
 * Delivers a value on the thread that runs it: kind 5 hands it to a callback, kinds 4 and 6 answer
 * a Dart call with it.
 */
public final class ResultPoster implements Runnable {
    public final Object target;
    public final int kind;
    public final Object value;

    public ResultPoster(Object target, int kind, Object value) {
        this.target = target;
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final void run() {
        if (kind == 5) {
            ((Function1) target).invoke(value);
        } else {
            ((MethodChannel.Result) target).success(value);
        }
    }
}
