/*
 * A stateless singleton whose reject always throws. Its static block runs once, after INSTANCE is
 * set, and pairs ConsentProvider.class with AppLanguageStore objects numbered 1, 2 and 3, all in
 * Mode.DEFAULT.
 */
package app.registry;

import app.handler.ObjectHandler;
import app.util.Failures;
import com.umeng.analytics.pro.A_2;

public final class SchemaRegistrarT0 implements ObjectHandler {
   public static final SchemaRegistrarT0 INSTANCE = new SchemaRegistrarT0();

   /**
    * Throws whatever Failures.forValue returns for payload; context is ignored.
    */
   @Override
   public final void reject(Object payload, Object context) {
      throw Failures.forValue(payload);
   }

   static {
      Class<ConsentProvider> type = ConsentProvider.class;
      Mode mode = Mode.DEFAULT;
      // Each result of A_2.s goes to A_2.z, in ascending number order.
      A_2.z(A_2.s(type, new AppLanguageStore(1, mode)));
      type = ConsentProvider.class;
      mode = Mode.DEFAULT;
      A_2.z(A_2.s(type, new AppLanguageStore(2, mode)));
      type = ConsentProvider.class;
      mode = Mode.DEFAULT;
      A_2.z(A_2.s(type, new AppLanguageStore(3, mode)));
   }
}
