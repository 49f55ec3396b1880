/*
 * Calls A_2.z on A_2.s of ConsentProvider.class with AppLanguageStore 1 and then 2, each using
 * Encoding.DEFAULT, once when the class initializes.
 */
package app.registry;

import com.umeng.analytics.pro.A_2;
import errorcodes.ErrorMessageBuilder;
import handlers.ObjectHandler;

/**
 * Handling is unsupported: {@link #handle} always throws.
 */
public final class ProtoRegistrar22 implements ObjectHandler {
  public static final ProtoRegistrar22 INSTANCE = new ProtoRegistrar22();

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
    // Never returns normally; the object thrown is built from value, and context is ignored.
    throw ErrorMessageBuilder.build(value);
  }

}
