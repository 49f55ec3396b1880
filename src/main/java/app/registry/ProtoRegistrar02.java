/*
 * Runs three A_2.z calls during class initialization, once per class loader. Each call gets A_2.s
 * of ConsentProvider.class and a fresh AppLanguageStore numbered 1 to 3 with Encoding.DEFAULT. The
 * calls finish before any caller can read INSTANCE.
 */
package app.registry;

import com.umeng.analytics.pro.A_2;
import errorcodes.ErrorMessageBuilder;
import handlers.ObjectHandler;

/**
 * Handling is unsupported: {@link #handle} always throws.
 */
public final class ProtoRegistrar02 implements ObjectHandler {
  public static final ProtoRegistrar02 INSTANCE = new ProtoRegistrar02();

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
    // The context argument is ignored, so the thrown object depends on value alone.
    throw ErrorMessageBuilder.build(value);
  }

}
