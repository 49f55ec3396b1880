/*
 * Loading this class sets INSTANCE, then runs the static block once. That block builds four
 * AppLanguageStore objects numbered 1 to 4, all Mode.DEFAULT, and pairs each with
 * ConsentProvider.class in A_2.s before handing the result to A_2.z.
 */
package app.registry;

import app.handler.ObjectHandler;
import app.util.Failures;
import com.umeng.analytics.pro.A_2;

public final class SchemaRegistrarR1 implements ObjectHandler {
   public static final SchemaRegistrarR1 INSTANCE = new SchemaRegistrarR1();

   /**
    * Never returns normally: it throws the value Failures.forValue makes from payload, and context
    * is unused.
    */
   @Override
   public final void reject(Object payload, Object context) {
      throw Failures.forValue(payload);
   }

   static {
      Class<ConsentProvider> type = ConsentProvider.class;
      Mode mode = Mode.DEFAULT;
      // Entries run in ascending order, so number 4 is handled last.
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
   }
}
