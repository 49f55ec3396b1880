/*
 * Runs two A_2.z calls during class initialization, on A_2.s of ConsentProvider.class with
 * AppLanguageStore 1, then 2, both with Encoding.DEFAULT.
 */
package app.registry;

import com.umeng.analytics.pro.A_2;
import errorcodes.ErrorMessageBuilder;
import handlers.ObjectHandler;

/**
 * Handling is unsupported: {@link #handle} always throws.
 */
public final class ProtoRegistrar12 implements ObjectHandler {
  public static final ProtoRegistrar12 INSTANCE = new ProtoRegistrar12();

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
    // Never returns normally, and the thrown object depends only on value.
    throw ErrorMessageBuilder.build(value);
  }

}
