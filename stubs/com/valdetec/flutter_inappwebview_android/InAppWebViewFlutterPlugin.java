/*
 * Stand-in for the web-view plug-in's entry point (its WebView code is not part of this program):
 * attached to an engine, it keeps the messenger and the application context and starts the
 * profile manager that serves the webview_profile channel.
 */
package com.valdetec.flutter_inappwebview_android;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;

public class InAppWebViewFlutterPlugin {
    public BinaryMessenger messenger;
    public Context applicationContext;
    public WebViewProfileManager webViewProfileManager;

    public void onAttachedToEngine(Context applicationContext, BinaryMessenger messenger) {
        this.applicationContext = applicationContext;
        this.messenger = messenger;
        this.webViewProfileManager = new WebViewProfileManager(this);
    }
}
