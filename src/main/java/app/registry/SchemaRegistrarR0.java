/*
 * A singleton whose reject always throws; class loading sends a single AppLanguageStore numbered
 * 1, in Mode.DEFAULT, with ConsentProvider.class through A_2.s and A_2.z.
 */
package app.registry;

import app.handler.ObjectHandler;
import app.util.Failures;
import com.umeng.analytics.pro.A_2;

public final class SchemaRegistrarR0 implements ObjectHandler {
   public static final SchemaRegistrarR0 INSTANCE = new SchemaRegistrarR0();

   @Override
   public final void reject(Object payload, Object context) {
      throw Failures.forValue(payload);
   }

   static {
      // If this throws, class initialization fails and INSTANCE can no longer be read.
      Class<ConsentProvider> type = ConsentProvider.class;
      Mode mode = Mode.DEFAULT;
      A_2.z(A_2.s(type, new AppLanguageStore(1, mode)));
   }
}
