/*
 * Writes one debug log line. Its tag is prefixed with "TransportRuntime.", and its message is
 * format applied to a single argument.
 */
package app.core;

import android.util.Log;

public abstract class LogUtils {
    public static void debug(String tag, String format, Object arg) {
        String fullTag = "TransportRuntime.".concat(tag);
        String message = String.format(format, arg);
        Log.d(fullTag, message);
    }
}
