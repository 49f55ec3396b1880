/*
 * Runs five A_2.z calls, once per class loader, when the class is initialized. Each call takes
 * A_2.s of ConsentProvider.class and a fresh AppLanguageStore numbered 1 to 5 with
 * Encoding.DEFAULT. The shared INSTANCE handler rejects every value.
 */
package app.registry;

import com.umeng.analytics.pro.A_2;
import errorcodes.ErrorMessageBuilder;
import handlers.ObjectHandler;

/**
 * Handling is unsupported: {@link #handle} always throws.
 */
public final class ProtoRegistrar19 implements ObjectHandler {
  public static final ProtoRegistrar19 INSTANCE = new ProtoRegistrar19();

  static {
    // If any call below throws, initialization fails with ExceptionInInitializerError, and later
    // uses of the class fail with NoClassDefFoundError.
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
      }

  @Override
  public final void handle(Object value, Object context) {
    // Context is ignored, and the thrown object comes from value alone.
    throw ErrorMessageBuilder.build(value);
  }

}
