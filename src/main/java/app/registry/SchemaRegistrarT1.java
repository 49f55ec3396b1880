/*
 * A singleton whose reject always throws; class initialization passes one AppLanguageStore(1,
 * Mode.DEFAULT) with ConsentProvider.class to A_2.s, then that result to A_2.z.
 */
package app.registry;

import app.handler.ObjectHandler;
import app.util.Failures;
import com.umeng.analytics.pro.A_2;

public final class SchemaRegistrarT1 implements ObjectHandler {
   public static final SchemaRegistrarT1 INSTANCE = new SchemaRegistrarT1();

   /**
    * Never returns normally, and context is unused.
    */
   @Override
   public final void reject(Object payload, Object context) {
      throw Failures.forValue(payload);
   }

   static {
      Class<ConsentProvider> type = ConsentProvider.class;
      Mode mode = Mode.DEFAULT;
      A_2.z(A_2.s(type, new AppLanguageStore(1, mode)));
   }
}
