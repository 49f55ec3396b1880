/*
 * Shared ObjectHandler whose handle always throws. On first use of the class, the JVM runs its
 * static block exactly once, building eight DownloadRequestHolder objects for LookupTask.
 */
package app.core;

import handlers.ObjectHandler;
import com.umeng.analytics.pro.A_2;

public final class DefaultEncoderRegistry11 implements ObjectHandler {
    public static final DefaultEncoderRegistry11 INSTANCE;

    static {
        DefaultEncoderRegistry11 defaultEncoderRegistry11 = new DefaultEncoderRegistry11();
        // Assigned before the calls below, so INSTANCE is already non-null while they run.
        INSTANCE = defaultEncoderRegistry11;
        // Each line builds a holder numbered 1 to 8 with MediaRequestExecutor.DEFAULT, passes it
        // with LookupTask.class to A_2.q, and hands the result to A_2.z. An exception here would
        // fail class initialization.
        A_2.z(A_2.q(LookupTask.class, new DownloadRequestHolder(1, MediaRequestExecutor.DEFAULT)));
        A_2.z(A_2.q(LookupTask.class, new DownloadRequestHolder(2, MediaRequestExecutor.DEFAULT)));
        A_2.z(A_2.q(LookupTask.class, new DownloadRequestHolder(3, MediaRequestExecutor.DEFAULT)));
        A_2.z(A_2.q(LookupTask.class, new DownloadRequestHolder(4, MediaRequestExecutor.DEFAULT)));
        A_2.z(A_2.q(LookupTask.class, new DownloadRequestHolder(5, MediaRequestExecutor.DEFAULT)));
        A_2.z(A_2.q(LookupTask.class, new DownloadRequestHolder(6, MediaRequestExecutor.DEFAULT)));
        A_2.z(A_2.q(LookupTask.class, new DownloadRequestHolder(7, MediaRequestExecutor.DEFAULT)));
        A_2.z(A_2.q(LookupTask.class, new DownloadRequestHolder(8, MediaRequestExecutor.DEFAULT)));
    }

    @Override
    public final void handle(Object value, Object other) {
        // Ignores the second argument and never returns normally.
        throw ErrorCodes.ErrorMessageBuilder.createThrowable(value);
    }
}
