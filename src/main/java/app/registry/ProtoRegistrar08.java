/*
 * Makes a single A_2.z call, on A_2.s of ConsentProvider.class and AppLanguageStore 1 with
 * Encoding.DEFAULT, when the class initializes.
 */
package app.registry;

import com.umeng.analytics.pro.A_2;
import errorcodes.ErrorMessageBuilder;
import handlers.ObjectHandler;

/**
 * Handling is unsupported: {@link #handle} always throws.
 */
public final class ProtoRegistrar08 implements ObjectHandler {
  public static final ProtoRegistrar08 INSTANCE = new ProtoRegistrar08();

  static {
    A_2.z(
        A_2.s(
            ConsentProvider.class,
            new app.registry.AppLanguageStore(
                1,
                Encoding.DEFAULT)));
      }

  @Override
  public final void handle(Object value, Object context) {
    // The object thrown is built from value alone.
    throw ErrorMessageBuilder.build(value);
  }

}
