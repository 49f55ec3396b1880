/*
 * A singleton whose reject always throws; class loading hands two new AppLanguageStore objects (1
 * and 2, Mode.DEFAULT) with ConsentProvider.class to A_2.s, then each result to A_2.z.
 */
package app.registry;

import app.handler.ObjectHandler;
import app.util.Failures;
import com.umeng.analytics.pro.A_2;

public final class SchemaRegistrarU0 implements ObjectHandler {
   public static final SchemaRegistrarU0 INSTANCE = new SchemaRegistrarU0();

   /**
    * Never returns; context is not read.
    */
   @Override
   public final void reject(Object payload, Object context) {
      throw Failures.forValue(payload);
   }

   static {
      Class<ConsentProvider> type = ConsentProvider.class;
      Mode mode = Mode.DEFAULT;
      // Runs once, after INSTANCE is assigned.
      A_2.z(A_2.s(type, new AppLanguageStore(1, mode)));
      type = ConsentProvider.class;
      mode = Mode.DEFAULT;
      A_2.z(A_2.s(type, new AppLanguageStore(2, mode)));
   }
}
