/*
 * A stateless singleton whose reject always throws; its static block sends AppLanguageStore
 * objects 1 and 2, both Mode.DEFAULT, with ConsentProvider.class through A_2.s and then A_2.z.
 */
package app.registry;

import app.handler.ObjectHandler;
import app.util.Failures;
import com.umeng.analytics.pro.A_2;

public final class SchemaRegistrarU2 implements ObjectHandler {
   public static final SchemaRegistrarU2 INSTANCE = new SchemaRegistrarU2();

   /**
    * Throws unconditionally, and context is ignored.
    */
   @Override
   public final void reject(Object payload, Object context) {
      throw Failures.forValue(payload);
   }

   static {
      Class<ConsentProvider> type = ConsentProvider.class;
      Mode mode = Mode.DEFAULT;
      // Entry 1 finishes before entry 2 begins.
      A_2.z(A_2.s(type, new AppLanguageStore(1, mode)));
      type = ConsentProvider.class;
      mode = Mode.DEFAULT;
      A_2.z(A_2.s(type, new AppLanguageStore(2, mode)));
   }
}
