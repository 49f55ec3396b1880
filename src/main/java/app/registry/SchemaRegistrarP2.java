/*
 * A singleton handler whose reject always throws; loading the class builds INSTANCE, then passes
 * two new AppLanguageStore objects, numbered 1 and 2 in Mode.DEFAULT, to A_2.s with
 * ConsentProvider.class.
 */
package app.registry;

import app.handler.ObjectHandler;
import app.util.Failures;
import com.umeng.analytics.pro.A_2;

public final class SchemaRegistrarP2 implements ObjectHandler {
   public static final SchemaRegistrarP2 INSTANCE = new SchemaRegistrarP2();

   /**
    * Never returns normally, and context is unused.
    */
   @Override
   public final void reject(Object payload, Object context) {
      throw Failures.forValue(payload);
   }

   static {
      Class<ConsentProvider> type = ConsentProvider.class;
      Mode mode = Mode.DEFAULT;
      // Each result of A_2.s goes straight to A_2.z, in number order.
      A_2.z(A_2.s(type, new AppLanguageStore(1, mode)));
      type = ConsentProvider.class;
      mode = Mode.DEFAULT;
      A_2.z(A_2.s(type, new AppLanguageStore(2, mode)));
   }
}
