/*
 * Shared field encoder whose encode always throws the error ErrorMessageBuilder builds from the
 * value. First loading of the class runs three static call pairs on LookupTask.class with
 * DownloadRequestHolder 1, 2 and 3 in that order, each using MediaRequestExecutor.DEFAULT.
 */
package app.core;

import encoder.FieldEncoder;
import errors.ErrorMessageBuilder;

public final class Registrar3 implements FieldEncoder {
    public static final Registrar3 INSTANCE = new Registrar3();

    static {
        com.umeng.analytics.pro.A_2.z(com.umeng.analytics.pro.A_2.q(LookupTask.class, new DownloadRequestHolder(1, MediaRequestExecutor.DEFAULT)));
        com.umeng.analytics.pro.A_2.z(com.umeng.analytics.pro.A_2.q(LookupTask.class, new DownloadRequestHolder(2, MediaRequestExecutor.DEFAULT)));
        com.umeng.analytics.pro.A_2.z(com.umeng.analytics.pro.A_2.q(LookupTask.class, new DownloadRequestHolder(3, MediaRequestExecutor.DEFAULT)));
    }

    @Override
    public final void encode(Object value, Object context) {
        throw ErrorMessageBuilder.buildError(value);
    }
}
