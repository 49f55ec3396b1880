/*
 * Loading this class creates INSTANCE first, because static code runs in textual order. The static
 * block then runs once and builds six new AppLanguageStore objects numbered 1 to 6, all in
 * Mode.DEFAULT. Each is passed with ConsentProvider.class to A_2.s, whose result goes to A_2.z.
 */
package app.registry;

import app.handler.ObjectHandler;
import app.util.Failures;
import com.umeng.analytics.pro.A_2;

public final class SchemaRegistrarX1 implements ObjectHandler {
   public static final SchemaRegistrarX1 INSTANCE = new SchemaRegistrarX1();

   /**
    * Always throws what Failures.forValue builds from payload, so callers never get a normal
    * return; context is unused.
    */
   @Override
   public final void reject(Object payload, Object context) {
      throw Failures.forValue(payload);
   }

   static {
      Class<ConsentProvider> type = ConsentProvider.class;
      Mode mode = Mode.DEFAULT;
      // Entries run in ascending order; if number 3 throws, numbers 4 to 6 never run and the class
      // fails to initialize.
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
      type = ConsentProvider.class;
      mode = Mode.DEFAULT;
      A_2.z(A_2.s(type, new AppLanguageStore(5, mode)));
      type = ConsentProvider.class;
      mode = Mode.DEFAULT;
      A_2.z(A_2.s(type, new AppLanguageStore(6, mode)));
   }
}
