/*
 * Shared field encoder whose encode always throws the error ErrorMessageBuilder builds from the
 * value. First loading of the class runs two static call pairs on LookupTask.class, with
 * DownloadRequestHolder 1 and then 2.
 */
package app.core;

import encoder.FieldEncoder;
import errors.ErrorMessageBuilder;

public final class Registrar2 implements FieldEncoder {
    public static final Registrar2 INSTANCE = new Registrar2();

    static {
        com.umeng.analytics.pro.A_2.z(com.umeng.analytics.pro.A_2.q(LookupTask.class, new DownloadRequestHolder(1, MediaRequestExecutor.DEFAULT)));
        com.umeng.analytics.pro.A_2.z(com.umeng.analytics.pro.A_2.q(LookupTask.class, new DownloadRequestHolder(2, MediaRequestExecutor.DEFAULT)));
    }

    @Override
    public final void encode(Object value, Object context) {
        throw ErrorMessageBuilder.buildError(value);
    }
}
