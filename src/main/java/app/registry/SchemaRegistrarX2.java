/*
 * A singleton whose reject always throws. The static block runs once per class load and passes
 * three new AppLanguageStore objects, numbered 1 to 3 in Mode.DEFAULT, with ConsentProvider.class
 * through A_2.s and then A_2.z.
 */
package app.registry;

import app.handler.ObjectHandler;
import app.util.Failures;
import com.umeng.analytics.pro.A_2;

public final class SchemaRegistrarX2 implements ObjectHandler {
   public static final SchemaRegistrarX2 INSTANCE = new SchemaRegistrarX2();

   /**
    * Throws unconditionally; only payload reaches Failures.forValue.
    */
   @Override
   public final void reject(Object payload, Object context) {
      throw Failures.forValue(payload);
   }

   static {
      Class<ConsentProvider> type = ConsentProvider.class;
      Mode mode = Mode.DEFAULT;
      // A_2.s is evaluated before A_2.z for every entry, in number order.
      A_2.z(A_2.s(type, new AppLanguageStore(1, mode)));
      type = ConsentProvider.class;
      mode = Mode.DEFAULT;
      A_2.z(A_2.s(type, new AppLanguageStore(2, mode)));
      type = ConsentProvider.class;
      mode = Mode.DEFAULT;
      A_2.z(A_2.s(type, new AppLanguageStore(3, mode)));
   }
}
