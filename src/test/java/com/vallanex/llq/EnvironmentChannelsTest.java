/*
 * Drives the app's environment method channels and its light-sensor event channel through
 * Dart.launch and dart.call, with a fresh launch in each test. Each test sends an argument map
 * built by args and checks either the reply's value or its error code. The sensor tests instead
 * drive the stream handler by hand, with a Sink and Robolectric shadow sensor events. Several
 * tests change process-wide state (security providers, the default LocaleList,
 * NetworkLanguage.enabled, StatService.events), and each one puts that state back or clears it.
 */
package com.vallanex.llq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.LocaleList;

import app.core.NetworkLanguage;

import com.baidu.mobstat.StatService;

import io.flutter.plugin.common.EventChannel;

import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Derive, network language, external launch, light sensor and analytics channels. */
@RunWith(RobolectricTestRunner.class)
public class EnvironmentChannelsTest {
    /**
     * These are the channel names the launched activity registers, and every call below is routed
     * by its exact string.
     */
    private static final String CRYPTO = "com.vallanex.llq/environment_crypto";
    private static final String LANGUAGE = "com.vallanex.llq/network_language";
    private static final String EXTERNAL = "com.vallanex.llq/external";
    private static final String ANALYTICS = "com.vallanex.llq/baidu_analytics";

    /**
     * Builds a call's argument map from alternating key and value pairs, so args("secret", "s",
     * "salt", salt) gives {secret=s, salt=salt}. An odd count throws
     * ArrayIndexOutOfBoundsException at the last key, and a repeated key keeps the later value.
     */
    private static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void deriveAnswersThePbkdf2KeyLater() throws Exception {
        Dart dart = Dart.launch();
        byte[] salt = "0123456789abcdef".getBytes("UTF-8");
        // derive answers later, not at once: the next line checks that no answer has arrived yet,
        // before await blocks for the key.
        Dart.Reply reply = dart.call(CRYPTO, "derive", args("secret", "pass phrase", "salt", salt));
        assertEquals(0, reply.answers);
        // The expected key is computed independently with PBKDF2-HMAC-SHA256 at 600000 iterations
        // and a 256-bit length, so the channel must use these same parameters. A 256-bit key is
        // the 32 bytes asserted below.
        byte[] expected = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(new PBEKeySpec("pass phrase".toCharArray(), salt, 600000, 256)).getEncoded();
        assertArrayEquals(expected, (byte[]) reply.await().value);
        assertEquals(32, expected.length);
    }

    @Test
    public void deriveRejectsBadParametersAndReportsAFailure() {
        Dart dart = Dart.launch();
        // A 1025-character secret must be refused with the INVALID error instead of being derived.
        char[] tooLong = new char[1025];
        assertEquals("INVALID", dart.call(CRYPTO, "derive", args("secret", new String(tooLong), "salt", new byte[16])).await().code);

        // Without a provider of PBKDF2 the derivation fails.
        Provider[] providers = Security.getProviders();
        // The full provider list was saved first, so every provider of the algorithm can be
        // removed here and the whole order put back afterwards.
        for (Provider provider : Security.getProviders("SecretKeyFactory.PBKDF2WithHmacSHA256")) {
            Security.removeProvider(provider.getName());
        }
        try {
            assertEquals("DERIVE_FAILED", dart.call(CRYPTO, "derive", args("secret", "s", "salt", new byte[16])).await().code);
        } finally {
            // Reinserts each saved provider at its old 1-based position, in order. Providers that
            // were never removed are still installed, so insertProviderAt leaves them where they
            // are.
            for (int i = 0; i < providers.length; i++) {
                Security.insertProviderAt(providers[i], i + 1);
            }
        }
    }

    @Test
    public void networkLanguageBecomesTheDefaultAndStaysAcrossConfigurationChanges() {
        Dart dart = Dart.launch();
        // apply answers true, and the tag fr-CA becomes the default list fr-CA followed by its
        // bare language fr.
        assertEquals(true, dart.call(LANGUAGE, "apply", args("language", "fr-CA")).await().value);
        LocaleList expected = LocaleList.forLanguageTags("fr-CA,fr");
        assertEquals(expected, LocaleList.getDefault());
        // Simulates the default being changed, then a configuration change. The application must
        // reapply the network language, so the default comes back as fr-CA,fr.
        LocaleList.setDefault(LocaleList.forLanguageTags("de-DE"));
        dart.activity.getApplication().onConfigurationChanged(new Configuration(dart.activity.getResources().getConfiguration()));
        assertEquals(expected, LocaleList.getDefault());

        // A blank language drops the override, and the default goes back to the system's locale
        // list.
        assertEquals(true, dart.call(LANGUAGE, "apply", args("language", " ")).await().value);
        assertEquals(Resources.getSystem().getConfiguration().getLocales(), LocaleList.getDefault());
        // A language that is not a string answers the NETWORK_LANGUAGE error.
        assertEquals("NETWORK_LANGUAGE", dart.call(LANGUAGE, "apply", args("language", 7)).await().code);
        // The flag is static, so it is turned off here so that later tests in the same process
        // don't reapply a network language.
        NetworkLanguage.enabled = false;
    }

    @Test
    public void externalLaunchOpensAViewInANewTaskOrAnswersFalse() {
        Dart dart = Dart.launch();
        // A URL that resolves answers true and is started as ACTION_VIEW with
        // FLAG_ACTIVITY_NEW_TASK set.
        assertEquals(true, dart.call(EXTERNAL, "launch", args("url", "https://example.org/a")).await().value);
        Intent started = shadowOf(dart.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.org/a"), started.getData());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        assertEquals(false, dart.call(EXTERNAL, "launch", args("url", " ")).await().value);
        // After checkActivities(true), Robolectric throws for intents no activity resolves. The
        // made-up scheme therefore cannot open, and launch must answer false.
        shadowOf(dart.activity.getApplication()).checkActivities(true);
        assertEquals(false, dart.call(EXTERNAL, "launch", args("url", "nothing-opens:this")).await().value);
    }

    /** The Dart side's sink of the light sensor stream. */
    static final class Sink implements EventChannel.EventSink {
        /**
         * Each success event is kept in order. Light readings arrive as doubles, so 42.5f is
         * recorded as 42.5. The error field keeps only the latest error code, and null means none
         * was reported.
         */
        final List<Object> events = new ArrayList<>();
        String error;

        @Override
        public void success(Object event) {
            events.add(event);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            error = errorCode;
        }

        @Override
        public void endOfStream() {
        }
    }

    @Test
    public void lightSensorStreamsReadingsAfterConsentUntilCancelled() {
        Dart dart = Dart.launch();
        // The stream starts only after privacy consent, so consent is given over the app channel
        // first.
        dart.call("com.vallanex.llq/app", "setPrivacyConsent", args("accepted", true)).await();
        SensorManager sensors = (SensorManager) dart.activity.getSystemService(android.content.Context.SENSOR_SERVICE);
        // Robolectric has no light sensor by default, so one is created and added for the handler
        // to find.
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(sensors).addSensor(light);
        // The handler is taken straight from the messenger's registry and is called with null
        // listen arguments.
        EventChannel.StreamHandler stream = (EventChannel.StreamHandler) dart.messenger.handlers.get("com.vallanex.llq/light_sensor");
        Sink sink = new Sink();
        stream.onListen(null, sink);
        // One reading of 42.5f must reach the sink exactly once, widened to the double 42.5.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] {42.5f}).build());
        assertEquals(Collections.singletonList(42.5), sink.events);
        // Cancelling must unregister the listener from the SensorManager, leaving no listeners
        // behind.
        stream.onCancel(null);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        assertNull(sink.error);
    }

    @Test
    public void lightSensorNeedsConsentAndASensor() {
        Dart dart = Dart.launch();
        EventChannel.StreamHandler stream = (EventChannel.StreamHandler) dart.messenger.handlers.get("com.vallanex.llq/light_sensor");
        Sink sink = new Sink();
        // Before consent, listening reports PRIVACY_CONSENT_REQUIRED.
        stream.onListen(null, sink);
        assertEquals("PRIVACY_CONSENT_REQUIRED", sink.error);
        dart.call("com.vallanex.llq/app", "setPrivacyConsent", args("accepted", true)).await();
        // With consent given but no light sensor added, the error becomes UNAVAILABLE. The same
        // sink is reused, so error holds only this latest code.
        stream.onListen(null, sink);
        assertEquals("UNAVAILABLE", sink.error);
        assertTrue(sink.events.isEmpty());
    }

    @Test
    public void analyticsStartsAndRecordsEventsAndAnswersNotImplementedOtherwise() {
        Dart dart = Dart.launch();
        // events is static and shared across tests, so it is emptied before anything is recorded.
        StatService.events.clear();
        // start answers success with null, and the SDK must be started with the application
        // context rather than the activity.
        assertNull(dart.call(ANALYTICS, "start", null).await().code);
        assertSame(dart.activity.getApplicationContext(), StatService.startedWith);
        dart.call(ANALYTICS, "onEvent", args("eventId", "open_tab", "label", "menu")).await();
        // An event without a label is recorded with a null label, as the second entry shows.
        dart.call(ANALYTICS, "onEvent", args("eventId", "close_tab")).await();
        assertArrayEquals(new String[] {"open_tab", "menu"}, StatService.events.get(0));
        assertArrayEquals(new String[] {"close_tab", null}, StatService.events.get(1));
        // Any other method answers notImplemented.
        assertTrue(dart.call(ANALYTICS, "setUserId", args("id", "u")).await().notImplemented);
    }
}
