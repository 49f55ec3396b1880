/*
 * When the class is initialized, calls A_2.z four times, once for each AppLanguageStore numbered 1
 * to 4 with Encoding.DEFAULT. Each time, A_2.s is first applied to ConsentProvider.class and the
 * new store. INSTANCE is a shared handler whose handle method always throws.
 */
package app.registry;

import com.umeng.analytics.pro.A_2;
import errorcodes.ErrorMessageBuilder;
import handlers.ObjectHandler;

/**
 * Handling is unsupported: {@link #handle} always throws.
 */
public final class ProtoRegistrar09 implements ObjectHandler {
  public static final ProtoRegistrar09 INSTANCE = new ProtoRegistrar09();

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
    // This call carries the highest number, 4, and it runs last.
    A_2.z(
        A_2.s(
            ConsentProvider.class,
            new app.registry.AppLanguageStore(
                4,
                Encoding.DEFAULT)));
      }

  @Override
  public final void handle(Object value, Object context) {
    // Context is unused; the thrown object comes from build(value).
    throw ErrorMessageBuilder.build(value);
  }

}
