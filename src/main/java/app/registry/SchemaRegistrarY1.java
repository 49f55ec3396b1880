/*
 * A singleton whose reject always throws; class loading sends one AppLanguageStore(1,
 * Mode.DEFAULT) with ConsentProvider.class through A_2.s and then A_2.z.
 */
package app.registry;

import app.handler.ObjectHandler;
import app.util.Failures;
import com.umeng.analytics.pro.A_2;

public final class SchemaRegistrarY1 implements ObjectHandler {
   public static final SchemaRegistrarY1 INSTANCE = new SchemaRegistrarY1();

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
