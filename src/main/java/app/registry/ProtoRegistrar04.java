/*
 * During class initialization, makes four A_2.z calls, each on A_2.s of ConsentProvider.class and
 * a new AppLanguageStore numbered 1 through 4 with Encoding.DEFAULT. INSTANCE is the shared
 * handler, and every handle call on it throws.
 */
package app.registry;

import com.umeng.analytics.pro.A_2;
import errorcodes.ErrorMessageBuilder;
import handlers.ObjectHandler;

/**
 * Handling is unsupported: {@link #handle} always throws.
 */
public final class ProtoRegistrar04 implements ObjectHandler {
  public static final ProtoRegistrar04 INSTANCE = new ProtoRegistrar04();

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
    // The numbers rise by one from 1, and this fourth call is the last; each call builds its own
    // AppLanguageStore.
    A_2.z(
        A_2.s(
            ConsentProvider.class,
            new app.registry.AppLanguageStore(
                4,
                Encoding.DEFAULT)));
      }

  @Override
  public final void handle(Object value, Object context) {
    // Only value reaches build, and context is discarded.
    throw ErrorMessageBuilder.build(value);
  }

}
