/*
 * Shared field encoder that rejects every value it is asked to encode. Initializing the class
 * first builds INSTANCE, since static initializers run in textual order, and then runs the static
 * block.
 */
package app.core;

import encoder.FieldEncoder;
import errors.ErrorMessageBuilder;

public final class Registrar11 implements FieldEncoder {
    public static final Registrar11 INSTANCE = new Registrar11();

    static {
        // Eleven call pairs run once, when the class is initialized, each on LookupTask.class with
        // MediaRequestExecutor.DEFAULT and a DownloadRequestHolder numbered 1 through 11 in
        // ascending order.
        com.umeng.analytics.pro.A_2.z(com.umeng.analytics.pro.A_2.q(LookupTask.class, new DownloadRequestHolder(1, MediaRequestExecutor.DEFAULT)));
        com.umeng.analytics.pro.A_2.z(com.umeng.analytics.pro.A_2.q(LookupTask.class, new DownloadRequestHolder(2, MediaRequestExecutor.DEFAULT)));
        com.umeng.analytics.pro.A_2.z(com.umeng.analytics.pro.A_2.q(LookupTask.class, new DownloadRequestHolder(3, MediaRequestExecutor.DEFAULT)));
        com.umeng.analytics.pro.A_2.z(com.umeng.analytics.pro.A_2.q(LookupTask.class, new DownloadRequestHolder(4, MediaRequestExecutor.DEFAULT)));
        com.umeng.analytics.pro.A_2.z(com.umeng.analytics.pro.A_2.q(LookupTask.class, new DownloadRequestHolder(5, MediaRequestExecutor.DEFAULT)));
        com.umeng.analytics.pro.A_2.z(com.umeng.analytics.pro.A_2.q(LookupTask.class, new DownloadRequestHolder(6, MediaRequestExecutor.DEFAULT)));
        com.umeng.analytics.pro.A_2.z(com.umeng.analytics.pro.A_2.q(LookupTask.class, new DownloadRequestHolder(7, MediaRequestExecutor.DEFAULT)));
        com.umeng.analytics.pro.A_2.z(com.umeng.analytics.pro.A_2.q(LookupTask.class, new DownloadRequestHolder(8, MediaRequestExecutor.DEFAULT)));
        com.umeng.analytics.pro.A_2.z(com.umeng.analytics.pro.A_2.q(LookupTask.class, new DownloadRequestHolder(9, MediaRequestExecutor.DEFAULT)));
        com.umeng.analytics.pro.A_2.z(com.umeng.analytics.pro.A_2.q(LookupTask.class, new DownloadRequestHolder(10, MediaRequestExecutor.DEFAULT)));
        com.umeng.analytics.pro.A_2.z(com.umeng.analytics.pro.A_2.q(LookupTask.class, new DownloadRequestHolder(11, MediaRequestExecutor.DEFAULT)));
    }

    /**
     * encode never writes anything or returns normally: it throws the error ErrorMessageBuilder
     * builds from the value, so any field routed here ends the encoding with that error.
     */
    @Override
    public final void encode(Object value, Object context) {
        throw ErrorMessageBuilder.buildError(value);
    }
}
