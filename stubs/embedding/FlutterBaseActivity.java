/*
 * Stand-in for Flutter's FlutterActivity: onCreate creates the engine and hands it to
 * configureFlutterEngine, as the embedding does before Dart starts.
 */
package embedding;

import android.app.Activity;
import android.os.Bundle;

import engine.FlutterEngine;

public class FlutterBaseActivity extends Activity {
    public ActivityDelegate delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate = new ActivityDelegate(new FlutterEngine(this));
        configureFlutterEngine(delegate.engineState);
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }
}
