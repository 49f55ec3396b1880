package plugins;

import com.valdetec.flutter_inappwebview_android.InAppWebViewFlutterPlugin;

import engine.FlutterEngine;

/**
 * Registers the plug-ins that this app's Dart code uses on an engine.
 */
public final class PluginRegistrant {
    public static void register(FlutterEngine flutterEngine) {
        new InAppWebViewFlutterPlugin().onAttachedToEngine(flutterEngine.applicationContext, flutterEngine.dartExecutor.binaryMessenger);
        flutterEngine.pluginsRegistered = true;
    }
}
