/*
 * During class initialization, calls A_2.z on A_2.s of ConsentProvider.class and a new
 * AppLanguageStore for each of the numbers 1, 2, 4, 5 and 6, all with Encoding.DEFAULT. The calls
 * run in that order, once per class loader. INSTANCE is a shared handler that never accepts a
 * value.
 */
package app.registry;

import com.umeng.analytics.pro.A_2;
import errorcodes.ErrorMessageBuilder;
import handlers.ObjectHandler;

/**
 * Handling is unsupported: {@link #handle} always throws.
 */
public final class ProtoRegistrar10 implements ObjectHandler {
  public static final ProtoRegistrar10 INSTANCE = new ProtoRegistrar10();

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
    // The number sequence skips 3 and goes from 2 straight to 4.
    A_2.z(
        A_2.s(
            ConsentProvider.class,
            new app.registry.AppLanguageStore(
                4,
                Encoding.DEFAULT)));
    A_2.z(
        A_2.s(
            ConsentProvider.class,
            new app.registry.AppLanguageStore(
                5,
                Encoding.DEFAULT)));
    A_2.z(
        A_2.s(
            ConsentProvider.class,
            new app.registry.AppLanguageStore(
                6,
                Encoding.DEFAULT)));
      }

  @Override
  public final void handle(Object value, Object context) {
    // Only value is passed to build, and context has no effect.
    throw ErrorMessageBuilder.build(value);
  }

}
