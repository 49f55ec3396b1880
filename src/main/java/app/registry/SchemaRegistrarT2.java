/*
 * A singleton handler whose reject always throws. After INSTANCE is created, the static block runs
 * once and sends AppLanguageStore objects 1 to 3, each Mode.DEFAULT, with ConsentProvider.class
 * through A_2.s and then A_2.z.
 */
package app.registry;

import app.handler.ObjectHandler;
import app.util.Failures;
import com.umeng.analytics.pro.A_2;

public final class SchemaRegistrarT2 implements ObjectHandler {
   public static final SchemaRegistrarT2 INSTANCE = new SchemaRegistrarT2();

   /**
    * Throws unconditionally; only payload is used.
    */
   @Override
   public final void reject(Object payload, Object context) {
      throw Failures.forValue(payload);
   }

   static {
      Class<ConsentProvider> type = ConsentProvider.class;
      Mode mode = Mode.DEFAULT;
      // A failure here aborts class initialization, so entries 2 and 3 would not run.
      A_2.z(A_2.s(type, new AppLanguageStore(1, mode)));
      type = ConsentProvider.class;
      mode = Mode.DEFAULT;
      A_2.z(A_2.s(type, new AppLanguageStore(2, mode)));
      type = ConsentProvider.class;
      mode = Mode.DEFAULT;
      A_2.z(A_2.s(type, new AppLanguageStore(3, mode)));
   }
}
