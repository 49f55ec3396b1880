/*
 * Calls A_2.z for AppLanguageStore 1 and then 2, both with Encoding.DEFAULT, each paired with
 * ConsentProvider.class by A_2.s, once at class initialization.
 */
package app.registry;

import com.umeng.analytics.pro.A_2;
import errorcodes.ErrorMessageBuilder;
import handlers.ObjectHandler;

/**
 * Handling is unsupported: {@link #handle} always throws.
 */
public final class ProtoRegistrar15 implements ObjectHandler {
  public static final ProtoRegistrar15 INSTANCE = new ProtoRegistrar15();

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
      }

  @Override
  public final void handle(Object value, Object context) {
    // This always throws; if build returned null, a NullPointerException would be thrown instead.
    throw ErrorMessageBuilder.build(value);
  }

}
