/*
 * Each test launches a fresh MainActivity and exercises its app method channel, reading results
 * through Dart. The apk helper writes a minimal package file, and installedAs points the
 * application's sourceDir at it; that file decides the distribution channel that getAppInfo,
 * getChannel and openChannelStore report. The other tests check brightness and volume against the
 * window and AudioManager, the appearance mode both now and at the next launch, privacy consent
 * gating the light sensor, the app language, moving the task to the back and the binary-manifest
 * check.
 */
package com.vallanex.llq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.provider.Settings;
import android.util.TypedValue;

import app.core.LocalizedText;
import io.flutter.plugin.common.EventChannel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class AppChannelTest {
    private static final String APP = "com.vallanex.llq/app";

    /**
     * This is a field initializer, and JUnit makes a new instance for each test, so every test
     * gets its own activity and engine.
     */
    private final Dart dart = Dart.launch();

    private Object call(String method, Object arguments) {
        return dart.call(APP, method, arguments).await().value;
    }

    /**
     * Arguments alternate between key and value, so keys must be strings and the count must be
     * even.
     */
    private static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** A zip with a binary manifest header; with json, an APK Signing Block holding it under 0x71777777. */
    private static File apk(String json) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(new byte[] {3, 0, 8, 0, 1});
        }
        byte[] zip = bytes.toByteArray();
        // When the zip has no comment, the end-of-central-directory record is its last 22 bytes,
        // and the central-directory offset sits 16 bytes into that record, hence length minus 6.
        int centralDirectory = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN).getInt(zip.length - 6);
        byte[] value = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
        // The block adds its leading size (8 bytes), the pair length (8), the id (4), the value,
        // the trailing size (8) and the 16-byte magic, which comes to the value length plus 44.
        ByteBuffer out = ByteBuffer.allocate(zip.length + (json == null ? 0 : value.length + 44)).order(ByteOrder.LITTLE_ENDIAN);
        out.put(zip, 0, centralDirectory);
        if (json != null) {
            // Both size fields count the block without the leading size, which is the value length
            // plus 36, and the pair length counts the id and the value, which is the value length
            // plus 4. The block sits directly before the central directory, where APK signature
            // readers look for it.
            out.putLong(value.length + 36).putLong(value.length + 4).putInt(0x71777777).put(value)
                    .putLong(value.length + 36).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        }
        int newOffset = out.position();
        // The central directory and the end record now follow the block, so the offset field,
        // still 6 bytes from the end, is rewritten to the directory's new start.
        out.put(zip, centralDirectory, zip.length - centralDirectory).putInt(out.capacity() - 6, newOffset);
        File file = File.createTempFile("app", ".apk");
        file.deleteOnExit();
        Files.write(file.toPath(), out.array());
        return file;
    }

    private void installedAs(String json) throws IOException {
        // Pointing sourceDir at the generated file makes the app read its channel from that file.
        dart.activity.getApplicationContext().getApplicationInfo().sourceDir = apk(json).getPath();
    }

    @Test
    public void appInfoAndChannelComeFromTheSigningBlock() throws IOException {
        installedAs("{\"channel\":\"oppo\",\"extra\":\"x\"}");
        // The version and build number come from the app's build and the channel comes from the
        // block, while the unknown extra key is ignored.
        assertEquals(args("version", "1.2.5", "buildNumber", "1000026", "channel", "oppo"), call("getAppInfo", null));
        assertEquals("oppo", call("getChannel", null));
    }

    @Test
    public void channelFallsBackToGwWithoutBlockJsonOrChannel() throws IOException {
        // No block, unparsable JSON, a blank channel and a missing channel key each fall back to
        // gw, and the assertion message names the failing case.
        for (String json : new String[] {null, "not json", "{\"channel\":\"  \"}", "{\"other\":\"x\"}"}) {
            installedAs(json);
            assertEquals(String.valueOf(json), "gw", call("getChannel", null));
        }
    }

    @Test
    public void openChannelStoreSkipsAMissingStore() throws IOException {
        installedAs("{\"channel\":\"oppo\"}");
        Application app = RuntimeEnvironment.getApplication();
        // With activity checking on, starting an intent that no activity resolves throws, so the
        // store is registered with a matching market filter.
        shadowOf(app).checkActivities(true);
        ComponentName store = new ComponentName("com.oppo.market", "com.oppo.market.Details");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, filter);
        assertEquals(true, call("openChannelStore", null));
        Intent opened = shadowOf(dart.activity).getNextStartedActivity();
        assertEquals("com.oppo.market", opened.getPackage());
        // The intent targets the store package and opens the details page for the app's own
        // package id.
        assertEquals("market://details?id=com.vallanex.llq", opened.getDataString());
    }

    @Test
    public void openChannelStoreIsFalseForAChannelWithoutStore() throws IOException {
        installedAs("{\"channel\":\"xiaomi\"}");
        // No store activity is registered for this channel, so the call answers false and starts
        // nothing.
        assertEquals(false, call("openChannelStore", null));
        assertNull(shadowOf(dart.activity).getNextStartedActivity());
    }

    @Test
    public void brightnessIsSetReadAndRestored() {
        Settings.System.putInt(dart.activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        // Brightness is read on the 0..255 system scale, so 51 gives 51/255 = 0.2.
        assertEquals(0.2, (Double) call("getScreenBrightness", null), 1e-9);
        call("setScreenBrightness", args("value", 0.6));
        assertEquals(0.6f, dart.activity.getWindow().getAttributes().screenBrightness, 1e-6f);
        assertEquals(0.6, (Double) call("getScreenBrightness", null), 1e-6);
        // Restoring sets the window back to -1, and the reading then returns to the system value.
        call("restoreScreenBrightness", null);
        assertEquals(-1f, dart.activity.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(0.2, (Double) call("getScreenBrightness", null), 1e-9);
    }

    @Test
    public void brightnessOutsideZeroToOneIsClamped() {
        call("setScreenBrightness", args("value", 1.7));
        // 1.7 is capped at 1, while a negative value leaves the window at -1, the same as after
        // restoring, rather than at 0.
        assertEquals(1f, dart.activity.getWindow().getAttributes().screenBrightness, 0f);
        call("setScreenBrightness", args("value", -0.3));
        assertEquals(-1f, dart.activity.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void screenAndDeviceInfo() {
        assertEquals((double) dart.activity.getResources().getDisplayMetrics().ydpi, (Double) call("getScreenYDpi", null), 1e-6);
        assertEquals("phone", call("getDeviceFormFactor", null));
        Map<?, ?> info = (Map<?, ?>) call("getShareDeviceInfo", null);
        assertEquals("android", info.get("platform"));
        assertEquals(android.os.Build.MODEL, info.get("model"));
        assertEquals(false, info.get("isHarmonyOS"));
    }

    @Test
    public void systemVolumeIsAFractionOfTheMusicStream() {
        AudioManager audio = (AudioManager) dart.activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        call("setSystemVolume", args("value", 0.5));
        assertEquals(Math.round(0.5 * max), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The fraction becomes a whole volume step. With a maximum of 15, for example, 0.5 rounds
        // 7.5 up to step 8, which reads back as 8/15, about 0.533.
        assertEquals(Math.round(0.5 * max) / (double) max, (Double) call("getSystemVolume", null), 1e-9);
    }

    @Test
    public void appearanceModeAppliesNowAndAtTheNextLaunch() {
        call("setAppearanceMode", args("mode", "dark", "darkMode", true));
        MainActivity activity = dart.activity;
        TypedValue background = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
        // The theme's window background attribute, the decor view and the content view all end up
        // on the same dark color resource.
        assertEquals(0x7f06001e, background.resourceId);
        int dark = activity.getColor(0x7f06001e);
        assertEquals(dark, ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor());
        assertEquals(dark, ((ColorDrawable) activity.findViewById(android.R.id.content).getBackground()).getColor());
        UiModeManager uiMode = (UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE);
        assertEquals(UiModeManager.MODE_NIGHT_YES, shadowOf(uiMode).getApplicationNightMode());
        // The splash theme is reset to 0, meaning no override, so the next launch uses the
        // manifest's theme in the new night mode.
        assertEquals(0, ((org.robolectric.fakes.RoboSplashScreen) activity.getSplashScreen()).getSplashScreenTheme());

        // A second launch must come up dark from the saved setting, with no further call.
        MainActivity next = Dart.launch().activity;
        assertTrue(next.darkMode);
        assertEquals(dark, ((ColorDrawable) next.getWindow().getDecorView().getBackground()).getColor());
    }

    @Test
    public void privacyConsentLetsTheLightSensorStart() {
        SensorManager sensors = (SensorManager) dart.activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        // The stream handler is taken from the messenger's registry under the light sensor channel
        // name.
        EventChannel.StreamHandler light = (EventChannel.StreamHandler) dart.messenger.handlers.get("com.vallanex.llq/light_sensor");
        call("setPrivacyConsent", args("accepted", true));
        assertTrue(dart.activity.privacyConsentAccepted);
        // The sink's error method throws, so any error reported while starting the sensor fails
        // the test.
        light.onListen(null, new EventChannel.EventSink() {
            public void success(Object event) {}
            public void error(String code, String message, Object details) { throw new AssertionError(code); }
            public void endOfStream() {}
        });
        // Exactly one sensor listener is registered once consent has been given.
        assertEquals(1, shadowOf(sensors).getListeners().size());
    }

    @Test
    public void appLanguageIsUsedNowAndLoadedAtTheNextLaunch() {
        Map<String, String> messages = new HashMap<>();
        messages.put("分享网页", "Partager la page");
        call("setAppLanguage", args("tag", "fr", "messages", messages));
        assertEquals("Partager la page", LocalizedText.translate("分享网页", "Share page"));
        // A new launch loads the saved language and messages again, and a key with no message
        // falls back to its English text.
        Dart.launch();
        assertEquals("Partager la page", LocalizedText.translate("分享网页", "Share page"));
        assertEquals("Share file", LocalizedText.translate("分享文件", "Share file"));
    }

    @Test
    public void translationFillsTemplatesAndKeepsChineseUnderZhHans() {
        Map<String, String> messages = new HashMap<>();
        messages.put("已下载{0}个，共{1}个", "{1} Dateien, {0} geladen");
        call("setAppLanguage", args("tag", "de", "messages", messages));
        // The numbers are taken from the Chinese source in order, so {0} is 3 and {1} is 5, and
        // the German template puts 5 first.
        assertEquals("5 Dateien, 3 geladen", LocalizedText.translate("已下载3个，共5个", "3 of 5 downloaded"));
        // Under zh-Hans the Chinese source text is returned, even with no messages.
        call("setAppLanguage", args("tag", "zh-Hans", "messages", new HashMap<>()));
        assertEquals("分享文件", LocalizedText.translate("分享文件", "Share file"));
    }

    @Test
    public void moveToBackgroundMovesTheTask() {
        assertNull(call("moveToBackground", null));
        assertTrue(shadowOf(dart.activity).isTaskMovedToBack());
    }

    @Test
    public void isAndroidPackageNeedsTheBinaryManifestHeader() throws IOException {
        // A zip holding the manifest header passes, while a plain text file with the same
        // extension does not.
        assertEquals(true, call("isAndroidPackage", apk(null).getPath()));
        File text = File.createTempFile("note", ".apk");
        text.deleteOnExit();
        Files.write(text.toPath(), "just text".getBytes(StandardCharsets.UTF_8));
        assertEquals(false, call("isAndroidPackage", text.getPath()));
    }
}
