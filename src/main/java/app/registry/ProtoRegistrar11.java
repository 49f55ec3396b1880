/*
 * Calls A_2.z four times at class initialization. Each call gets A_2.s of ConsentProvider.class
 * and a fresh AppLanguageStore numbered 1, 2, 3 or 4, always with Encoding.DEFAULT. A shared
 * INSTANCE handler is exposed, and handle on it always throws.
 */
package app.registry;

import com.umeng.analytics.pro.A_2;
import errorcodes.ErrorMessageBuilder;
import handlers.ObjectHandler;

/**
 * Handling is unsupported: {@link #handle} always throws.
 */
public final class ProtoRegistrar11 implements ObjectHandler {
  public static final ProtoRegistrar11 INSTANCE = new ProtoRegistrar11();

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
    // This is the fourth and final call, and the numbers climb by one from 1.
    A_2.z(
        A_2.s(
            ConsentProvider.class,
            new app.registry.AppLanguageStore(
                4,
                Encoding.DEFAULT)));
      }

  @Override
  public final void handle(Object value, Object context) {
    // Context is ignored here.
    throw ErrorMessageBuilder.build(value);
  }

}
