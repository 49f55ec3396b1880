/*
 * Initializes the class by passing ConsentProvider.class with AppLanguageStore 1 and then 2, both
 * Encoding.DEFAULT, through A_2.s to A_2.z.
 */
package app.registry;

import com.umeng.analytics.pro.A_2;
import errorcodes.ErrorMessageBuilder;
import handlers.ObjectHandler;

/**
 * Handling is unsupported: {@link #handle} always throws.
 */
public final class ProtoRegistrar17 implements ObjectHandler {
  public static final ProtoRegistrar17 INSTANCE = new ProtoRegistrar17();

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
    // Never returns; whatever build produces from value is thrown, and context is ignored.
    throw ErrorMessageBuilder.build(value);
  }

}
