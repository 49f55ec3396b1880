/*
 * A singleton whose reject always throws; class loading passes two new AppLanguageStore objects,
 * numbered 1 and 2 in Mode.DEFAULT, with ConsentProvider.class through A_2.s and then A_2.z.
 */
package app.registry;

import app.handler.ObjectHandler;
import app.util.Failures;
import com.umeng.analytics.pro.A_2;

public final class SchemaRegistrarS2 implements ObjectHandler {
   public static final SchemaRegistrarS2 INSTANCE = new SchemaRegistrarS2();

   /**
    * Never returns, and context is unused.
    */
   @Override
   public final void reject(Object payload, Object context) {
      throw Failures.forValue(payload);
   }

   static {
      Class<ConsentProvider> type = ConsentProvider.class;
      Mode mode = Mode.DEFAULT;
      // A_2.s is evaluated first, and its result is A_2.z's argument.
      A_2.z(A_2.s(type, new AppLanguageStore(1, mode)));
      type = ConsentProvider.class;
      mode = Mode.DEFAULT;
      A_2.z(A_2.s(type, new AppLanguageStore(2, mode)));
   }
}
