/*
 * A singleton whose reject always throws. Class initialization creates INSTANCE, then the static
 * block pairs ConsentProvider.class with three new AppLanguageStore objects, numbered 1 to 3 in
 * Mode.DEFAULT, via A_2.s and then A_2.z.
 */
package app.registry;

import app.handler.ObjectHandler;
import app.util.Failures;
import com.umeng.analytics.pro.A_2;

public final class SchemaRegistrarV0 implements ObjectHandler {
   public static final SchemaRegistrarV0 INSTANCE = new SchemaRegistrarV0();

   /**
    * Never returns normally; it throws what Failures.forValue builds from payload.
    */
   @Override
   public final void reject(Object payload, Object context) {
      throw Failures.forValue(payload);
   }

   static {
      Class<ConsentProvider> type = ConsentProvider.class;
      Mode mode = Mode.DEFAULT;
      // If any call throws, the class fails to initialize and INSTANCE cannot be read.
      A_2.z(A_2.s(type, new AppLanguageStore(1, mode)));
      type = ConsentProvider.class;
      mode = Mode.DEFAULT;
      A_2.z(A_2.s(type, new AppLanguageStore(2, mode)));
      type = ConsentProvider.class;
      mode = Mode.DEFAULT;
      A_2.z(A_2.s(type, new AppLanguageStore(3, mode)));
   }
}
