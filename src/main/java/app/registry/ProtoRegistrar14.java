/*
 * When first initialized, makes two A_2.z calls on A_2.s of ConsentProvider.class with a new
 * AppLanguageStore, numbered 1 and then 2, using Encoding.DEFAULT.
 */
package app.registry;

import com.umeng.analytics.pro.A_2;
import errorcodes.ErrorMessageBuilder;
import handlers.ObjectHandler;

/**
 * Handling is unsupported: {@link #handle} always throws.
 */
public final class ProtoRegistrar14 implements ObjectHandler {
  public static final ProtoRegistrar14 INSTANCE = new ProtoRegistrar14();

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
    // Context is discarded, and build receives value only.
    throw ErrorMessageBuilder.build(value);
  }

}
