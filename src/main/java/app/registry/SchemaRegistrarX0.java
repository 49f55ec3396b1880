/*
 * A singleton whose reject always throws. Its static block runs once, after INSTANCE is assigned,
 * and pairs ConsentProvider.class with AppLanguageStore objects numbered 1, 2 and 3 in
 * Mode.DEFAULT, through A_2.s and then A_2.z.
 */
package app.registry;

import app.handler.ObjectHandler;
import app.util.Failures;
import com.umeng.analytics.pro.A_2;

public final class SchemaRegistrarX0 implements ObjectHandler {
   public static final SchemaRegistrarX0 INSTANCE = new SchemaRegistrarX0();

   /**
    * Never returns normally; context is unused.
    */
   @Override
   public final void reject(Object payload, Object context) {
      throw Failures.forValue(payload);
   }

   static {
      Class<ConsentProvider> type = ConsentProvider.class;
      Mode mode = Mode.DEFAULT;
      // An exception here fails class initialization, so INSTANCE becomes unreachable and later
      // entries are skipped.
      A_2.z(A_2.s(type, new AppLanguageStore(1, mode)));
      type = ConsentProvider.class;
      mode = Mode.DEFAULT;
      A_2.z(A_2.s(type, new AppLanguageStore(2, mode)));
      type = ConsentProvider.class;
      mode = Mode.DEFAULT;
      A_2.z(A_2.s(type, new AppLanguageStore(3, mode)));
   }
}
