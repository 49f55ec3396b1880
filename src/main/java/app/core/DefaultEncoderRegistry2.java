/*
 * Shared ObjectHandler whose handle always throws. Its first use triggers class initialization,
 * which builds three DownloadRequestHolder objects for LookupTask.
 */
package app.core;

import handlers.ObjectHandler;
import com.umeng.analytics.pro.A_2;

public final class DefaultEncoderRegistry2 implements ObjectHandler {
    public static final DefaultEncoderRegistry2 INSTANCE;

    static {
        DefaultEncoderRegistry2 defaultEncoderRegistry2 = new DefaultEncoderRegistry2();
        // Assigned before the calls below, so INSTANCE is already non-null while they run.
        INSTANCE = defaultEncoderRegistry2;
        // Holders numbered 1 to 3, each with MediaRequestExecutor.DEFAULT, go through A_2.q and
        // then A_2.z.
        A_2.z(A_2.q(LookupTask.class, new DownloadRequestHolder(1, MediaRequestExecutor.DEFAULT)));
        A_2.z(A_2.q(LookupTask.class, new DownloadRequestHolder(2, MediaRequestExecutor.DEFAULT)));
        A_2.z(A_2.q(LookupTask.class, new DownloadRequestHolder(3, MediaRequestExecutor.DEFAULT)));
    }

    @Override
    public final void handle(Object value, Object other) {
        // Ignores the second argument and never returns normally.
        throw ErrorCodes.ErrorMessageBuilder.createThrowable(value);
    }
}
