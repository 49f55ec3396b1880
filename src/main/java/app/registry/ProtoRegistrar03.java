/*
 * On first initialization, passes ConsentProvider.class and new AppLanguageStore values 1, 2 and
 * 3, each with Encoding.DEFAULT, through A_2.s into A_2.z in ascending order. A shared INSTANCE is
 * exposed, and its handle method always ends in a throw.
 */
package app.registry;

import com.umeng.analytics.pro.A_2;
import errorcodes.ErrorMessageBuilder;
import handlers.ObjectHandler;

/**
 * Handling is unsupported: {@link #handle} always throws.
 */
public final class ProtoRegistrar03 implements ObjectHandler {
  public static final ProtoRegistrar03 INSTANCE = new ProtoRegistrar03();

  static {
    A_2.z(
        A_2.s(
            ConsentProvider.class,
            new app.registry.AppLanguageStore(
                1,
                Encoding.DEFAULT)));
    A_2.z(
        A_2.s(
            ConsentProvider.class,
            new app.registry.AppLanguageStore(
                2,
                Encoding.DEFAULT)));
    A_2.z(
        A_2.s(
            ConsentProvider.class,
            new app.registry.AppLanguageStore(
                3,
                Encoding.DEFAULT)));
      }

  @Override
  public final void handle(Object value, Object context) {
    // If build returned null, this throw statement would raise a NullPointerException instead.
    throw ErrorMessageBuilder.build(value);
  }

}
