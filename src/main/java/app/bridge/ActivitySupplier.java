package app.bridge;

import com.vallanex.llq.MainActivity;

import kotlin.jvm.functions.Function0;

/**
 * Kind 0 yields the activity's privacy consent; any other kind builds a new MediaSaver on every
 * call, so no pending request is shared.
 */
public final class ActivitySupplier implements Function0 {
    public final int kind;
    public final MainActivity activity;

    public ActivitySupplier(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        MainActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                return activity.privacyConsentAccepted;
            default:
                return new MediaSaver(activity);
        }
    }
}
