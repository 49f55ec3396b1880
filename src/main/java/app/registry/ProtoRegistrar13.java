/*
 * On class initialization, passes ConsentProvider.class and AppLanguageStore 1 and then 2, each
 * with Encoding.DEFAULT, through A_2.s into A_2.z.
 */
package app.registry;

import com.umeng.analytics.pro.A_2;
import errorcodes.ErrorMessageBuilder;
import handlers.ObjectHandler;

/**
 * Handling is unsupported: {@link #handle} always throws.
 */
public final class ProtoRegistrar13 implements ObjectHandler {
  /**
   * Created before the static block runs, following textual order.
   */
  public static final ProtoRegistrar13 INSTANCE = new ProtoRegistrar13();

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
    throw ErrorMessageBuilder.build(value);
  }

}
