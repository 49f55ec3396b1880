/*
 * A singleton handler whose reject always throws. Its static block runs once, after INSTANCE is
 * created, passing AppLanguageStore objects numbered 1 to 3, each Mode.DEFAULT, with
 * ConsentProvider.class to A_2.s, then each result to A_2.z.
 */
package app.registry;

import app.handler.ObjectHandler;
import app.util.Failures;
import com.umeng.analytics.pro.A_2;

public final class SchemaRegistrarZ0 implements ObjectHandler {
   public static final SchemaRegistrarZ0 INSTANCE = new SchemaRegistrarZ0();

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
      // Entries run in ascending order and stop at the first exception.
      A_2.z(A_2.s(type, new AppLanguageStore(1, mode)));
      type = ConsentProvider.class;
      mode = Mode.DEFAULT;
      A_2.z(A_2.s(type, new AppLanguageStore(2, mode)));
      type = ConsentProvider.class;
      mode = Mode.DEFAULT;
      A_2.z(A_2.s(type, new AppLanguageStore(3, mode)));
   }
}
