/*
 * A singleton whose reject always throws; class initialization sends AppLanguageStore objects 1
 * and 2, both Mode.DEFAULT, with ConsentProvider.class through A_2.s and then A_2.z.
 */
package app.registry;

import app.handler.ObjectHandler;
import app.util.Failures;
import com.umeng.analytics.pro.A_2;

public final class SchemaRegistrarW1 implements ObjectHandler {
   public static final SchemaRegistrarW1 INSTANCE = new SchemaRegistrarW1();

   /**
    * Never returns normally; only payload is used.
    */
   @Override
   public final void reject(Object payload, Object context) {
      throw Failures.forValue(payload);
   }

   static {
      Class<ConsentProvider> type = ConsentProvider.class;
      Mode mode = Mode.DEFAULT;
      // Runs once, after INSTANCE exists.
      A_2.z(A_2.s(type, new AppLanguageStore(1, mode)));
      type = ConsentProvider.class;
      mode = Mode.DEFAULT;
      A_2.z(A_2.s(type, new AppLanguageStore(2, mode)));
   }
}
