/*
 * Shared ObjectHandler whose handle always throws. On first use of the class, the JVM runs its
 * static block exactly once, building seven DownloadRequestHolder objects for LookupTask.
 */
package app.core;

import handlers.ObjectHandler;
import com.umeng.analytics.pro.A_2;

public final class DefaultEncoderRegistry6 implements ObjectHandler {
    public static final DefaultEncoderRegistry6 INSTANCE;

    static {
        DefaultEncoderRegistry6 defaultEncoderRegistry6 = new DefaultEncoderRegistry6();
        // Assigned before the calls below, so INSTANCE is already non-null while they run.
        INSTANCE = defaultEncoderRegistry6;
        // Each line builds a holder numbered 1 to 7 with MediaRequestExecutor.DEFAULT, passes it
        // with LookupTask.class to A_2.q, and hands the result to A_2.z.
        A_2.z(A_2.q(LookupTask.class, new DownloadRequestHolder(1, MediaRequestExecutor.DEFAULT)));
        A_2.z(A_2.q(LookupTask.class, new DownloadRequestHolder(2, MediaRequestExecutor.DEFAULT)));
        A_2.z(A_2.q(LookupTask.class, new DownloadRequestHolder(3, MediaRequestExecutor.DEFAULT)));
        A_2.z(A_2.q(LookupTask.class, new DownloadRequestHolder(4, MediaRequestExecutor.DEFAULT)));
        A_2.z(A_2.q(LookupTask.class, new DownloadRequestHolder(5, MediaRequestExecutor.DEFAULT)));
        A_2.z(A_2.q(LookupTask.class, new DownloadRequestHolder(6, MediaRequestExecutor.DEFAULT)));
        A_2.z(A_2.q(LookupTask.class, new DownloadRequestHolder(7, MediaRequestExecutor.DEFAULT)));
    }

    @Override
    public final void handle(Object value, Object other) {
        // Ignores the second argument and never returns normally.
        throw ErrorCodes.ErrorMessageBuilder.createThrowable(value);
    }
}
