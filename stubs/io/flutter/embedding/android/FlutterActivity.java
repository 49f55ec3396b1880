/*
 * Stand-in for Flutter's FlutterActivity: onCreate creates the engine and hands it to
 * configureFlutterEngine, as the embedding does before Dart starts.
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    public FlutterActivityAndFragmentDelegate delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate = new FlutterActivityAndFragmentDelegate(new FlutterEngine(this));
        configureFlutterEngine(delegate.getFlutterEngine());
    }

    public FlutterEngine getFlutterEngine() {
        return delegate.getFlutterEngine();
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }
}
