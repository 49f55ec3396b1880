/*
 * Passes ConsentProvider.class with AppLanguageStore numbers 1, 2 and 3 (Encoding.DEFAULT) through
 * A_2.s to A_2.z, once, when the class is initialized.
 */
package app.registry;

import com.umeng.analytics.pro.A_2;
import errorcodes.ErrorMessageBuilder;
import handlers.ObjectHandler;

/**
 * Handling is unsupported: {@link #handle} always throws.
 */
public final class ProtoRegistrar05 implements ObjectHandler {
  public static final ProtoRegistrar05 INSTANCE = new ProtoRegistrar05();

  static {
    // If any of these calls throws, initialization fails with ExceptionInInitializerError, and
    // every later use of the class then fails with NoClassDefFoundError.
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
    throw ErrorMessageBuilder.build(value);
  }

}
