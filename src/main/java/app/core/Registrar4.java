/*
 * Shared field encoder whose encode always throws the error ErrorMessageBuilder builds from the
 * value. First loading of the class runs four static call pairs on LookupTask.class with
 * DownloadRequestHolder 1 to 4 in ascending order, each using MediaRequestExecutor.DEFAULT;
 * INSTANCE is built before them, since static initializers run in textual order.
 */
package app.core;

import encoder.FieldEncoder;
import errors.ErrorMessageBuilder;

public final class Registrar4 implements FieldEncoder {
    public static final Registrar4 INSTANCE = new Registrar4();

    static {
        com.umeng.analytics.pro.A_2.z(com.umeng.analytics.pro.A_2.q(LookupTask.class, new DownloadRequestHolder(1, MediaRequestExecutor.DEFAULT)));
        com.umeng.analytics.pro.A_2.z(com.umeng.analytics.pro.A_2.q(LookupTask.class, new DownloadRequestHolder(2, MediaRequestExecutor.DEFAULT)));
        com.umeng.analytics.pro.A_2.z(com.umeng.analytics.pro.A_2.q(LookupTask.class, new DownloadRequestHolder(3, MediaRequestExecutor.DEFAULT)));
        com.umeng.analytics.pro.A_2.z(com.umeng.analytics.pro.A_2.q(LookupTask.class, new DownloadRequestHolder(4, MediaRequestExecutor.DEFAULT)));
    }

    @Override
    public final void encode(Object value, Object context) {
        throw ErrorMessageBuilder.buildError(value);
    }
}
