/*
 * Adapts a Flutter method result to a one-argument function, so code that expects a Function1
 * callback can deliver its map reply through it.
 */
package app.bridge;

import io.flutter.plugin.common.MethodChannel;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.Map;

/**
 * Answers success at once on the calling thread.
 */
public final class ResultCallback implements Function1 {
    public final int kind;
    public final MethodChannel.Result result;

    public ResultCallback(MethodChannel.Result result, int kind) {
        this.kind = kind;
        this.result = result;
    }

    @Override
    public final Object invoke(Object value) {
        Unit unit = Unit.INSTANCE;
        MethodChannel.Result result = this.result;
        switch (this.kind) {
            default:
                // Every kind takes this path; a value that is not a Map fails with
                // ClassCastException before any reply is sent.
                Map map = (Map) value;
                result.success(map);
                return unit;
        }
    }
}
