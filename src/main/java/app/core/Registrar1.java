/*
 * Shared field encoder whose encode always throws the error ErrorMessageBuilder builds from the
 * value; loading the class runs one static call pair with DownloadRequestHolder 1.
 */
package app.core;

import encoder.FieldEncoder;
import errors.ErrorMessageBuilder;

public final class Registrar1 implements FieldEncoder {
    public static final Registrar1 INSTANCE = new Registrar1();

    static {
        com.umeng.analytics.pro.A_2.z(com.umeng.analytics.pro.A_2.q(LookupTask.class, new DownloadRequestHolder(1, MediaRequestExecutor.DEFAULT)));
    }

    @Override
    public final void encode(Object value, Object context) {
        throw ErrorMessageBuilder.buildError(value);
    }
}
