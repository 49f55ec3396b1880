package io.flutter.plugins;

import com.valdetec.flutter_inappwebview_android.InAppWebViewFlutterPlugin;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the plug-ins that this app's Dart code uses on an engine.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        new InAppWebViewFlutterPlugin().onAttachedToEngine(flutterEngine.applicationContext, flutterEngine.getDartExecutor().getBinaryMessenger());
    }
}
