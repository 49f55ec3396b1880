/*
 * Holds one shared ObjectHandler instance whose handle method always throws. As a side effect of
 * class initialization, it also builds eleven DownloadRequestHolder objects for LookupTask. The
 * JVM runs that setup exactly once, on first use of the class, such as a read of INSTANCE.
 */
package app.core;

import handlers.ObjectHandler;
import com.umeng.analytics.pro.A_2;

public final class DefaultEncoderRegistry1 implements ObjectHandler {
    public static final DefaultEncoderRegistry1 INSTANCE;

    static {
        DefaultEncoderRegistry1 defaultEncoderRegistry1 = new DefaultEncoderRegistry1();
        // INSTANCE is assigned before any of the calls below run, so it is already non-null if
        // they reach back to it.
        INSTANCE = defaultEncoderRegistry1;
        // Each line passes LookupTask.class and a fresh holder to A_2.q, then passes the result to
        // A_2.z. The holders are numbered 1 to 11, all with MediaRequestExecutor.DEFAULT.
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
    }

    @Override
    public final void handle(Object value, Object other) {
        // The second argument is ignored, and handle never returns normally.
        throw ErrorCodes.ErrorMessageBuilder.createThrowable(value);
    }
}
