/*
 * Checks that one launch registers exactly eleven method channels and one event channel on the
 * messenger, each with the right kind of handler, and that getAppInfo reports the expected channel
 * value.
 */
package com.vallanex.llq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchRegistersEveryChannelWithItsHandler() {
        Dart dart = Dart.launch();
        String[] methodChannels = {"google_auth", "baidu_analytics", "network_language", "environment_crypto",
                "profile_process", "external", "app", "network_region", "media_http", "documents", "webview_profile"};
        HashSet<String> expected = new HashSet<>();
        for (String name : methodChannels) {
            expected.add("com.vallanex.llq/" + name);
            // The channel name is the assertion message, so a failure says which channel lacks a
            // method handler.
            assertTrue(name, dart.messenger.handlers.get("com.vallanex.llq/" + name) instanceof MethodChannel.MethodCallHandler);
        }
        expected.add("com.vallanex.llq/light_sensor");
        assertTrue(dart.messenger.handlers.get("com.vallanex.llq/light_sensor") instanceof EventChannel.StreamHandler);
        // Comparing whole key sets also fails if any extra channel is registered.
        assertEquals(expected, dart.messenger.handlers.keySet());
        // getAppInfo answers a map whose channel entry must be gw.
        assertEquals("gw", ((java.util.Map<?, ?>) dart.call("com.vallanex.llq/app", "getAppInfo", null).await().value).get("channel"));
    }
}
