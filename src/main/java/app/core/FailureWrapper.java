package app.core;

import android.util.Log;

public abstract class FailureWrapper {
    /** Records a failure that the caller chose not to throw. */
    public static void report(Throwable failure) {
        Log.w("FailureWrapper", "Ignored failure", failure);
    }
}
