/*
 * Stand-in for the Flutter activity's delegate: it holds the engine that the activity created.
 */
package embedding;

import engine.FlutterEngine;

public class ActivityDelegate {
    public final FlutterEngine engineState;

    public ActivityDelegate(FlutterEngine engine) {
        this.engineState = engine;
    }
}
