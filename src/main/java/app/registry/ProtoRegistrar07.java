/*
 * At class initialization, each AppLanguageStore numbered 1, 2 and 3 with Encoding.DEFAULT is
 * paired with ConsentProvider.class in A_2.s, and each result goes to A_2.z. The shared INSTANCE
 * handler rejects every value it is given.
 */
package app.registry;

import com.umeng.analytics.pro.A_2;
import errorcodes.ErrorMessageBuilder;
import handlers.ObjectHandler;

/**
 * Handling is unsupported: {@link #handle} always throws.
 */
public final class ProtoRegistrar07 implements ObjectHandler {
  /**
   * Assigned first, so INSTANCE already exists when the static block below starts running.
   */
  public static final ProtoRegistrar07 INSTANCE = new ProtoRegistrar07();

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
    throw ErrorMessageBuilder.build(value);
  }

}
