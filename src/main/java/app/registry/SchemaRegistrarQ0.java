/*
 * Loading this class creates INSTANCE first, because static initializers run in textual order. The
 * static block then runs once, pairing ConsentProvider.class with four new AppLanguageStore
 * objects numbered 1 to 4, each in Mode.DEFAULT.
 */
package app.registry;

import app.handler.ObjectHandler;
import app.util.Failures;
import com.umeng.analytics.pro.A_2;

public final class SchemaRegistrarQ0 implements ObjectHandler {
   public static final SchemaRegistrarQ0 INSTANCE = new SchemaRegistrarQ0();

   /**
    * Always throws whatever Failures.forValue builds from payload; context is ignored.
    */
   @Override
   public final void reject(Object payload, Object context) {
      throw Failures.forValue(payload);
   }

   static {
      Class<ConsentProvider> type = ConsentProvider.class;
      Mode mode = Mode.DEFAULT;
      // A_2.s runs before A_2.z for every entry, so entry 1 completes before entry 2 starts.
      A_2.z(A_2.s(type, new AppLanguageStore(1, mode)));
      type = ConsentProvider.class;
      mode = Mode.DEFAULT;
      A_2.z(A_2.s(type, new AppLanguageStore(2, mode)));
      type = ConsentProvider.class;
      mode = Mode.DEFAULT;
      A_2.z(A_2.s(type, new AppLanguageStore(3, mode)));
      type = ConsentProvider.class;
      mode = Mode.DEFAULT;
      A_2.z(A_2.s(type, new AppLanguageStore(4, mode)));
   }
}
