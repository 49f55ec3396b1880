/*
 * A singleton whose reject always throws; class initialization passes AppLanguageStore objects 1
 * and 2, both Mode.DEFAULT, paired with ConsentProvider.class, through A_2.s and then A_2.z.
 */
package app.registry;

import app.handler.ObjectHandler;
import app.util.Failures;
import com.umeng.analytics.pro.A_2;

public final class SchemaRegistrarR2 implements ObjectHandler {
   public static final SchemaRegistrarR2 INSTANCE = new SchemaRegistrarR2();

   /**
    * Throws unconditionally; context is ignored.
    */
   @Override
   public final void reject(Object payload, Object context) {
      throw Failures.forValue(payload);
   }

   static {
      Class<ConsentProvider> type = ConsentProvider.class;
      Mode mode = Mode.DEFAULT;
      // The second entry runs only after the first returns.
      A_2.z(A_2.s(type, new AppLanguageStore(1, mode)));
      type = ConsentProvider.class;
      mode = Mode.DEFAULT;
      A_2.z(A_2.s(type, new AppLanguageStore(2, mode)));
   }
}
