/*
 * A stateless singleton whose reject always throws. After INSTANCE is set, class initialization
 * pairs ConsentProvider.class with AppLanguageStore objects 1 to 3, all Mode.DEFAULT, in A_2.s,
 * and hands each result to A_2.z.
 */
package app.registry;

import app.handler.ObjectHandler;
import app.util.Failures;
import com.umeng.analytics.pro.A_2;

public final class SchemaRegistrarY0 implements ObjectHandler {
   public static final SchemaRegistrarY0 INSTANCE = new SchemaRegistrarY0();

   /**
    * Never returns normally, and context is ignored.
    */
   @Override
   public final void reject(Object payload, Object context) {
      throw Failures.forValue(payload);
   }

   static {
      Class<ConsentProvider> type = ConsentProvider.class;
      Mode mode = Mode.DEFAULT;
      // If any of these calls throws, class initialization fails and INSTANCE cannot be read.
      A_2.z(A_2.s(type, new AppLanguageStore(1, mode)));
      type = ConsentProvider.class;
      mode = Mode.DEFAULT;
      A_2.z(A_2.s(type, new AppLanguageStore(2, mode)));
      type = ConsentProvider.class;
      mode = Mode.DEFAULT;
      A_2.z(A_2.s(type, new AppLanguageStore(3, mode)));
   }
}
