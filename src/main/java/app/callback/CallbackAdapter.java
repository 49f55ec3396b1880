package app.callback;

import com.vallanex.llq.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

/**
 * Kind 9 hands a document that arrived after Flutter was ready to Dart on the documents channel;
 * kind 10 records the stage that a region lookup has reached.
 */
public final class CallbackAdapter implements Function1 {
    public final int kind;
    public final Object target;

    public CallbackAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object document) {
        // handleIntentData answers null when the intent holds nothing to open.
        if (document != null) {
            ((MainActivity) target).methodChannel.invokeMethod("openDocument", document);
        }
        return Unit.INSTANCE;
    }

    public final void mark(String stage) {
        ((Ref.ObjectRef) target).element = stage;
    }
}
