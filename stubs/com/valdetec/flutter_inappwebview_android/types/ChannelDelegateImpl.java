/*
 * Stand-in for the web-view plug-in's channel base class: it serves its channel until disposed.
 */
package com.valdetec.flutter_inappwebview_android.types;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class ChannelDelegateImpl implements MethodChannel.MethodCallHandler {
    private MethodChannel channel;

    public ChannelDelegateImpl(MethodChannel channel) {
        this.channel = channel;
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        result.notImplemented();
    }

    public void dispose() {
        if (channel != null) {
            channel.setMethodCallHandler(null);
            channel = null;
        }
    }
}
