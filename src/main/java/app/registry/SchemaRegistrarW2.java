/*
 * A singleton handler whose reject always throws; loading the class passes two new
 * AppLanguageStore objects (1 and 2, Mode.DEFAULT) with ConsentProvider.class to A_2.s, then each
 * result to A_2.z.
 */
package app.registry;

import app.handler.ObjectHandler;
import app.util.Failures;
import com.umeng.analytics.pro.A_2;

public final class SchemaRegistrarW2 implements ObjectHandler {
   public static final SchemaRegistrarW2 INSTANCE = new SchemaRegistrarW2();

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
      // Entry 2 runs only if entry 1 returns.
      A_2.z(A_2.s(type, new AppLanguageStore(1, mode)));
      type = ConsentProvider.class;
      mode = Mode.DEFAULT;
      A_2.z(A_2.s(type, new AppLanguageStore(2, mode)));
   }
}
