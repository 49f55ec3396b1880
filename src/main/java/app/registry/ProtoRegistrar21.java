/*
 * During class initialization, passes ConsentProvider.class and a new AppLanguageStore for each
 * number from 1 to 5, all Encoding.DEFAULT, through A_2.s into A_2.z, in ascending order. INSTANCE
 * exposes a handler that never accepts a value.
 */
package app.registry;

import com.umeng.analytics.pro.A_2;
import errorcodes.ErrorMessageBuilder;
import handlers.ObjectHandler;

/**
 * Handling is unsupported: {@link #handle} always throws.
 */
public final class ProtoRegistrar21 implements ObjectHandler {
  /**
   * Created first because static initializers run in textual order, so it exists before any of the
   * calls below.
   */
  public static final ProtoRegistrar21 INSTANCE = new ProtoRegistrar21();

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
    A_2.z(
        A_2.s(
            ConsentProvider.class,
            new app.registry.AppLanguageStore(
                4,
                Encoding.DEFAULT)));
    // Last of five calls; the numbers run 1 to 5 with no gaps.
    A_2.z(
        A_2.s(
            ConsentProvider.class,
            new app.registry.AppLanguageStore(
                5,
                Encoding.DEFAULT)));
      }

  @Override
  public final void handle(Object value, Object context) {
    // Context is unused here.
    throw ErrorMessageBuilder.build(value);
  }

}
