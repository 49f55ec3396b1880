/*
 * Shared ObjectHandler whose handle always throws. On first use of the class, the JVM runs its
 * static block exactly once. That block builds fifteen DownloadRequestHolder objects for
 * LookupTask, the most of any of these handlers. Each holder's constructor, A_2.q and A_2.z
 * therefore run fifteen times during initialization.
 */
package app.core;

import handlers.ObjectHandler;
import com.umeng.analytics.pro.A_2;

public final class DefaultEncoderRegistry9 implements ObjectHandler {
    /**
     * The only instance of this class. It is created inside the static block, since the class
     * offers no other factory.
     */
    public static final DefaultEncoderRegistry9 INSTANCE;

    static {
        DefaultEncoderRegistry9 defaultEncoderRegistry9 = new DefaultEncoderRegistry9();
        // Assigned before the fifteen calls below, so INSTANCE is already non-null while they run.
        INSTANCE = defaultEncoderRegistry9;
        // Each line builds a holder numbered 1 to 15 with MediaRequestExecutor.DEFAULT, passes it
        // with LookupTask.class to A_2.q, and hands the result to A_2.z. An exception from any of
        // these lines would fail class initialization.
        A_2.z(A_2.q(LookupTask.class, new DownloadRequestHolder(1, MediaRequestExecutor.DEFAULT)));
        A_2.z(A_2.q(LookupTask.class, new DownloadRequestHolder(2, MediaRequestExecutor.DEFAULT)));
        A_2.z(A_2.q(LookupTask.class, new DownloadRequestHolder(3, MediaRequestExecutor.DEFAULT)));
        A_2.z(A_2.q(LookupTask.class, new DownloadRequestHolder(4, MediaRequestExecutor.DEFAULT)));
        A_2.z(A_2.q(LookupTask.class, new DownloadRequestHolder(5, MediaRequestExecutor.DEFAULT)));
        A_2.z(A_2.q(LookupTask.class, new DownloadRequestHolder(6, MediaRequestExecutor.DEFAULT)));
        A_2.z(A_2.q(LookupTask.class, new DownloadRequestHolder(7, MediaRequestExecutor.DEFAULT)));
        A_2.z(A_2.q(LookupTask.class, new DownloadRequestHolder(8, MediaRequestExecutor.DEFAULT)));
        A_2.z(A_2.q(LookupTask.class, new DownloadRequestHolder(9, MediaRequestExecutor.DEFAULT)));
        A_2.z(A_2.q(LookupTask.class, new DownloadRequestHolder(10, MediaRequestExecutor.DEFAULT)));
        A_2.z(A_2.q(LookupTask.class, new DownloadRequestHolder(11, MediaRequestExecutor.DEFAULT)));
        A_2.z(A_2.q(LookupTask.class, new DownloadRequestHolder(12, MediaRequestExecutor.DEFAULT)));
        A_2.z(A_2.q(LookupTask.class, new DownloadRequestHolder(13, MediaRequestExecutor.DEFAULT)));
        A_2.z(A_2.q(LookupTask.class, new DownloadRequestHolder(14, MediaRequestExecutor.DEFAULT)));
        A_2.z(A_2.q(LookupTask.class, new DownloadRequestHolder(15, MediaRequestExecutor.DEFAULT)));
    }

    @Override
    public final void handle(Object value, Object other) {
        // The second argument is ignored, and handle never returns normally.
        throw ErrorCodes.ErrorMessageBuilder.createThrowable(value);
    }
}
