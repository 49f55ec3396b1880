/*
 * During class initialization, calls A_2.z five times in ascending order. Each call gets A_2.s of
 * ConsentProvider.class and a new AppLanguageStore numbered 1 through 5 with Encoding.DEFAULT.
 * INSTANCE is the shared handler, and every handle call on it throws.
 */
package app.registry;

import com.umeng.analytics.pro.A_2;
import errorcodes.ErrorMessageBuilder;
import handlers.ObjectHandler;

/**
 * Handling is unsupported: {@link #handle} always throws.
 */
public final class ProtoRegistrar16 implements ObjectHandler {
  public static final ProtoRegistrar16 INSTANCE = new ProtoRegistrar16();

  static {
    // A throw from any of these calls aborts class initialization, and later access then fails
    // with NoClassDefFoundError.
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
    // Fifth and last call; the numbers run 1 to 5 with no gaps.
    A_2.z(
        A_2.s(
            ConsentProvider.class,
            new app.registry.AppLanguageStore(
                5,
                Encoding.DEFAULT)));
      }

  @Override
  public final void handle(Object value, Object context) {
    // Context is unused.
    throw ErrorMessageBuilder.build(value);
  }

}
