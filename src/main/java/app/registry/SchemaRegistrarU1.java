/*
 * A singleton whose reject always throws; loading the class passes a single AppLanguageStore
 * numbered 1, in Mode.DEFAULT, with ConsentProvider.class through A_2.s and A_2.z.
 */
package app.registry;

import app.handler.ObjectHandler;
import app.util.Failures;
import com.umeng.analytics.pro.A_2;

public final class SchemaRegistrarU1 implements ObjectHandler {
   public static final SchemaRegistrarU1 INSTANCE = new SchemaRegistrarU1();

   /**
    * context is unused; the throw depends only on payload.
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
