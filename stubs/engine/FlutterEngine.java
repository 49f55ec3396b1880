/*
 * Stand-in for the Flutter engine, which cannot run here: it carries the Dart executor, the
 * application context that plug-ins are attached with, and whether plug-ins are registered.
 */
package engine;

import android.content.Context;

import dart.DartExecutor;

public class FlutterEngine {
    public final Context applicationContext;
    public final DartExecutor dartExecutor = new DartExecutor();
    public boolean pluginsRegistered;

    public FlutterEngine(Context context) {
        this.applicationContext = context.getApplicationContext();
    }
}
