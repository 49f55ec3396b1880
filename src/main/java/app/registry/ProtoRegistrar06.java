/*
 * Initializes the class by calling A_2.z twice, on A_2.s of ConsentProvider.class with
 * AppLanguageStore 1 and then 2, both using Encoding.DEFAULT.
 */
package app.registry;

import com.umeng.analytics.pro.A_2;
import errorcodes.ErrorMessageBuilder;
import handlers.ObjectHandler;

/**
 * Handling is unsupported: {@link #handle} always throws.
 */
public final class ProtoRegistrar06 implements ObjectHandler {
  public static final ProtoRegistrar06 INSTANCE = new ProtoRegistrar06();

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
    // This method never returns normally, and context plays no part in what is thrown.
    throw ErrorMessageBuilder.build(value);
  }

}
