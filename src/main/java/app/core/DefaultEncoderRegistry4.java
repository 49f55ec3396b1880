/*
 * Shared ObjectHandler whose handle always throws. Its first use triggers class initialization,
 * which builds four DownloadRequestHolder objects for LookupTask.
 */
package app.core;

import handlers.ObjectHandler;
import com.umeng.analytics.pro.A_2;

public final class DefaultEncoderRegistry4 implements ObjectHandler {
    public static final DefaultEncoderRegistry4 INSTANCE;

    static {
        DefaultEncoderRegistry4 defaultEncoderRegistry4 = new DefaultEncoderRegistry4();
        // Assigned before the calls below, so INSTANCE is already non-null while they run.
        INSTANCE = defaultEncoderRegistry4;
        // Holders numbered 1 to 4, each with MediaRequestExecutor.DEFAULT, go through A_2.q and
        // then A_2.z.
        A_2.z(A_2.q(LookupTask.class, new DownloadRequestHolder(1, MediaRequestExecutor.DEFAULT)));
        A_2.z(A_2.q(LookupTask.class, new DownloadRequestHolder(2, MediaRequestExecutor.DEFAULT)));
        A_2.z(A_2.q(LookupTask.class, new DownloadRequestHolder(3, MediaRequestExecutor.DEFAULT)));
        A_2.z(A_2.q(LookupTask.class, new DownloadRequestHolder(4, MediaRequestExecutor.DEFAULT)));
    }

    @Override
    public final void handle(Object value, Object other) {
        // Ignores the second argument and never returns normally.
        throw ErrorCodes.ErrorMessageBuilder.createThrowable(value);
    }
}
