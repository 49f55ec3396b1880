/*
 * At class initialization, each AppLanguageStore numbered 1 to 5, all with Encoding.DEFAULT, is
 * combined with ConsentProvider.class by A_2.s and passed to A_2.z, in ascending order. A shared
 * INSTANCE handler is exposed whose handle method always throws.
 */
package app.registry;

import com.umeng.analytics.pro.A_2;
import errorcodes.ErrorMessageBuilder;
import handlers.ObjectHandler;

/**
 * Handling is unsupported: {@link #handle} always throws.
 */
public final class ProtoRegistrar18 implements ObjectHandler {
  /**
   * Assigned before the static block because initializers run in textual order, so INSTANCE exists
   * while the five calls run.
   */
  public static final ProtoRegistrar18 INSTANCE = new ProtoRegistrar18();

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
    // The highest number, 5, runs last.
    A_2.z(
        A_2.s(
            ConsentProvider.class,
            new app.registry.AppLanguageStore(
                5,
                Encoding.DEFAULT)));
      }

  @Override
  public final void handle(Object value, Object context) {
    // Only value reaches build, and context has no effect.
    throw ErrorMessageBuilder.build(value);
  }

}
