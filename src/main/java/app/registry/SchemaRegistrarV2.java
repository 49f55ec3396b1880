/*
 * A singleton whose reject always throws; its static block feeds two new AppLanguageStore objects,
 * numbered 1 and 2 in Mode.DEFAULT, with ConsentProvider.class through A_2.s and then A_2.z.
 */
package app.registry;

import app.handler.ObjectHandler;
import app.util.Failures;
import com.umeng.analytics.pro.A_2;

public final class SchemaRegistrarV2 implements ObjectHandler {
   public static final SchemaRegistrarV2 INSTANCE = new SchemaRegistrarV2();

   /**
    * Never returns, and context is ignored.
    */
   @Override
   public final void reject(Object payload, Object context) {
      throw Failures.forValue(payload);
   }

   static {
      Class<ConsentProvider> type = ConsentProvider.class;
      Mode mode = Mode.DEFAULT;
      // A_2.z receives the result of A_2.s.
      A_2.z(A_2.s(type, new AppLanguageStore(1, mode)));
      type = ConsentProvider.class;
      mode = Mode.DEFAULT;
      A_2.z(A_2.s(type, new AppLanguageStore(2, mode)));
   }
}
