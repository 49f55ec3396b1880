/*
 * Loading this class builds INSTANCE first, since static code runs in textual order. The static
 * block then runs once and makes six new AppLanguageStore objects numbered 1 to 6, each in
 * Mode.DEFAULT. Each is paired with ConsentProvider.class in A_2.s, and that result goes to A_2.z.
 */
package app.registry;

import app.handler.ObjectHandler;
import app.util.Failures;
import com.umeng.analytics.pro.A_2;

public final class SchemaRegistrarS0 implements ObjectHandler {
   public static final SchemaRegistrarS0 INSTANCE = new SchemaRegistrarS0();

   /**
    * Never returns normally; it throws what Failures.forValue builds from payload, and context is
    * unused.
    */
   @Override
   public final void reject(Object payload, Object context) {
      throw Failures.forValue(payload);
   }

   static {
      Class<ConsentProvider> type = ConsentProvider.class;
      Mode mode = Mode.DEFAULT;
      // Calls run strictly in ascending number order; an exception in any one stops the later ones
      // and fails class initialization.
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
