/*
 * A stateless singleton whose reject always throws. Once the class loads and INSTANCE is set,
 * three AppLanguageStore objects numbered 1 to 3, all Mode.DEFAULT, are each passed with
 * ConsentProvider.class to A_2.s, and each result goes to A_2.z.
 */
package app.registry;

import app.handler.ObjectHandler;
import app.util.Failures;
import com.umeng.analytics.pro.A_2;

public final class SchemaRegistrarW0 implements ObjectHandler {
   public static final SchemaRegistrarW0 INSTANCE = new SchemaRegistrarW0();

   /**
    * Throws whatever Failures.forValue returns for payload; context is unused.
    */
   @Override
   public final void reject(Object payload, Object context) {
      throw Failures.forValue(payload);
   }

   static {
      Class<ConsentProvider> type = ConsentProvider.class;
      Mode mode = Mode.DEFAULT;
      // Calls run in ascending order and stop at the first exception.
      A_2.z(A_2.s(type, new AppLanguageStore(1, mode)));
      type = ConsentProvider.class;
      mode = Mode.DEFAULT;
      A_2.z(A_2.s(type, new AppLanguageStore(2, mode)));
      type = ConsentProvider.class;
      mode = Mode.DEFAULT;
      A_2.z(A_2.s(type, new AppLanguageStore(3, mode)));
   }
}
