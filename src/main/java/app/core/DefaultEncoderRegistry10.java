/*
 * Shared ObjectHandler whose handle always throws. Its first use triggers class initialization,
 * which builds one DownloadRequestHolder, numbered 1, for LookupTask.
 */
package app.core;

import handlers.ObjectHandler;
import com.umeng.analytics.pro.A_2;

public final class DefaultEncoderRegistry10 implements ObjectHandler {
    public static final DefaultEncoderRegistry10 INSTANCE;

    static {
        DefaultEncoderRegistry10 defaultEncoderRegistry10 = new DefaultEncoderRegistry10();
        // Assigned before the call below, so INSTANCE is non-null while it runs.
        INSTANCE = defaultEncoderRegistry10;
        A_2.z(A_2.q(LookupTask.class, new DownloadRequestHolder(1, MediaRequestExecutor.DEFAULT)));
    }

    @Override
    public final void handle(Object value, Object other) {
        // Ignores the second argument and never returns normally.
        throw ErrorCodes.ErrorMessageBuilder.createThrowable(value);
    }
}
