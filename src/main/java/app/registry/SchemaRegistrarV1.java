/*
 * A singleton handler whose reject always throws; class loading passes AppLanguageStore objects 1
 * and 2, each Mode.DEFAULT, with ConsentProvider.class to A_2.s, then to A_2.z.
 */
package app.registry;

import app.handler.ObjectHandler;
import app.util.Failures;
import com.umeng.analytics.pro.A_2;

public final class SchemaRegistrarV1 implements ObjectHandler {
   public static final SchemaRegistrarV1 INSTANCE = new SchemaRegistrarV1();

   /**
    * Throws unconditionally; context is unused.
    */
   @Override
   public final void reject(Object payload, Object context) {
      throw Failures.forValue(payload);
   }

   static {
      Class<ConsentProvider> type = ConsentProvider.class;
      Mode mode = Mode.DEFAULT;
      // Runs once per class load.
      A_2.z(A_2.s(type, new AppLanguageStore(1, mode)));
      type = ConsentProvider.class;
      mode = Mode.DEFAULT;
      A_2.z(A_2.s(type, new AppLanguageStore(2, mode)));
   }
}
