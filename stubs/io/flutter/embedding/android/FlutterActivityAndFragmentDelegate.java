/*
 * Stand-in for the Flutter activity's delegate: it holds the engine that the activity created, so
 * the engine never comes from the host.
 */
package io.flutter.embedding.android;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivityAndFragmentDelegate {
    private final FlutterEngine flutterEngine;

    public FlutterActivityAndFragmentDelegate(FlutterEngine flutterEngine) {
        this.flutterEngine = flutterEngine;
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    public boolean isFlutterEngineFromHost() {
        return false;
    }
}
