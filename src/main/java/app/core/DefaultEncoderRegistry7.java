/*
 * Shared ObjectHandler whose handle always throws. Its first use triggers class initialization,
 * which builds three DownloadRequestHolder objects for LookupTask.
 */
package app.core;

import handlers.ObjectHandler;
import com.umeng.analytics.pro.A_2;

public final class DefaultEncoderRegistry7 implements ObjectHandler {
    public static final DefaultEncoderRegistry7 INSTANCE;

    static {
        DefaultEncoderRegistry7 defaultEncoderRegistry7 = new DefaultEncoderRegistry7();
        // Assigned first, so INSTANCE is non-null while the following calls run.
        INSTANCE = defaultEncoderRegistry7;
        // Numbering here runs from 3 to 5 rather than starting at 1, each with
        // MediaRequestExecutor.DEFAULT.
        A_2.z(A_2.q(LookupTask.class, new DownloadRequestHolder(3, MediaRequestExecutor.DEFAULT)));
        A_2.z(A_2.q(LookupTask.class, new DownloadRequestHolder(4, MediaRequestExecutor.DEFAULT)));
        A_2.z(A_2.q(LookupTask.class, new DownloadRequestHolder(5, MediaRequestExecutor.DEFAULT)));
    }

    @Override
    public final void handle(Object value, Object other) {
        // Ignores the second argument and never returns normally.
        throw ErrorCodes.ErrorMessageBuilder.createThrowable(value);
    }
}
