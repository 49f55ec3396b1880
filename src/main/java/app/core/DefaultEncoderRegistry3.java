/*
 * Shared ObjectHandler whose handle always throws. Its first use triggers class initialization,
 * which builds three DownloadRequestHolder objects for LookupTask.
 */
package app.core;

import handlers.ObjectHandler;
import com.umeng.analytics.pro.A_2;

public final class DefaultEncoderRegistry3 implements ObjectHandler {
    public static final DefaultEncoderRegistry3 INSTANCE;

    static {
        DefaultEncoderRegistry3 defaultEncoderRegistry3 = new DefaultEncoderRegistry3();
        // Assigned first, so INSTANCE is non-null while the following calls run.
        INSTANCE = defaultEncoderRegistry3;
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
