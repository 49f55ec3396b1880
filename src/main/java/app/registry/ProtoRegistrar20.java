/*
 * On class initialization, calls A_2.z three times, each with A_2.s of ConsentProvider.class and a
 * new AppLanguageStore numbered 1, 2 and then 3, using Encoding.DEFAULT. INSTANCE is a shared
 * handler whose handle method always throws.
 */
package app.registry;

import com.umeng.analytics.pro.A_2;
import errorcodes.ErrorMessageBuilder;
import handlers.ObjectHandler;

/**
 * Handling is unsupported: {@link #handle} always throws.
 */
public final class ProtoRegistrar20 implements ObjectHandler {
  public static final ProtoRegistrar20 INSTANCE = new ProtoRegistrar20();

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
    // Context plays no part, and build receives value only.
    throw ErrorMessageBuilder.build(value);
  }

}
