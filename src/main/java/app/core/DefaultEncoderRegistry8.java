package app.core;

import handlers.ObjectHandler;
import com.umeng.analytics.pro.A_2;

/**
 * Shared ObjectHandler whose handle always throws. Its first use triggers class initialization,
 * which builds three DownloadRequestHolder objects for LookupTask.
 */
public final class DefaultEncoderRegistry8 implements ObjectHandler {
    public static final DefaultEncoderRegistry8 INSTANCE;

    static {
        DefaultEncoderRegistry8 defaultEncoderRegistry8 = new DefaultEncoderRegistry8();
        // Assigned first, so INSTANCE is non-null while the following calls run.
        INSTANCE = defaultEncoderRegistry8;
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
