/*
 * Calls A_2.z once for each of the AppLanguageStore numbers 1, 2 and 3, all with Encoding.DEFAULT.
 * Each call receives A_2.s of ConsentProvider.class and a new store, and the calls run during
 * class initialization. The class also offers a shared handler that never accepts a value.
 */
package app.registry;

import com.umeng.analytics.pro.A_2;
import errorcodes.ErrorMessageBuilder;
import handlers.ObjectHandler;

/**
 * Handling is unsupported: {@link #handle} always throws.
 */
public final class ProtoRegistrar01 implements ObjectHandler {
  /**
   * Created before the static block runs, because static initializers execute in textual order.
   */
  public static final ProtoRegistrar01 INSTANCE = new ProtoRegistrar01();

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
