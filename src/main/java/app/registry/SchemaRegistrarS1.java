/*
 * A singleton handler whose reject always throws. When the class loads, INSTANCE is created, then
 * five new AppLanguageStore objects numbered 1 to 5, all in Mode.DEFAULT, are each passed with
 * ConsentProvider.class to A_2.s, and each result goes to A_2.z.
 */
package app.registry;

import app.handler.ObjectHandler;
import app.util.Failures;
import com.umeng.analytics.pro.A_2;

public final class SchemaRegistrarS1 implements ObjectHandler {
   public static final SchemaRegistrarS1 INSTANCE = new SchemaRegistrarS1();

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
      // Runs once; if any call throws, INSTANCE becomes unreachable because class initialization
      // has failed.
      A_2.z(A_2.s(type, new AppLanguageStore(1, mode)));
      type = ConsentProvider.class;
      mode = Mode.DEFAULT;
      A_2.z(A_2.s(type, new AppLanguageStore(2, mode)));
      type = ConsentProvider.class;
      mode = Mode.DEFAULT;
      A_2.z(A_2.s(type, new AppLanguageStore(3, mode)));
      type = ConsentProvider.class;
      mode = Mode.DEFAULT;
      A_2.z(A_2.s(type, new AppLanguageStore(4, mode)));
      type = ConsentProvider.class;
      mode = Mode.DEFAULT;
      A_2.z(A_2.s(type, new AppLanguageStore(5, mode)));
   }
}
