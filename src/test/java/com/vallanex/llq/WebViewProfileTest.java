/*
 * Covers the webview_profile channel when profiles are isolated by process, each process bound to
 * one profile through LegacyProfileStore. boundTo plays a restart into a given profile by
 * preparing a switch and resetting the store. The tests check which calls the bound profile allows
 * and that deleting a profile removes its data and cache directories. They also check how cookies
 * move: an import into the bound profile goes straight into CookieManager, one for another profile
 * is queued and applied when that profile is activated, and an export reads the profile's Cookies
 * database or the queued list. tearDown resets the store after each test.
 */
package com.vallanex.llq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.webkit.CookieManager;

import com.valdetec.flutter_inappwebview_android.LegacyProfileStore;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Under Robolectric, androidx.webkit reports MULTI_PROFILE as unsupported, so the manager runs in
 * process isolation through LegacyProfileStore, as on a device whose WebView lacks profiles.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewProfileTest {
    static final String CHANNEL = "com.vallanex.llq/webview_profile";

    @After
    public void tearDown() throws Exception {
        ProfileProcessTest.newProcess();
    }

    /** Launches the app in a new process bound to the profile, as after a profile switch. */
    static Dart boundTo(String profileId) throws Exception {
        // prepareSwitch records the profile for the next process; the remaining arguments are
        // empty, false or null because only the binding is needed here.
        LegacyProfileStore.prepareSwitch(profileId, "", false, "", false, null, null);
        // The reset then starts the store as the new process would, bound to that profile.
        ProfileProcessTest.newProcess();
        return Dart.launch();
    }

    static Map<String, Object> profile(String profileId) {
        return Collections.singletonMap("profileId", profileId);
    }

    /**
     * Builds importCookies arguments holding one cookie given as its URL and Set-Cookie text.
     */
    static Map<String, Object> cookies(String profileId, boolean replace, String url, String setCookie) {
        Map<String, String> cookie = new HashMap<>();
        cookie.put("url", url);
        cookie.put("setCookie", setCookie);
        Map<String, Object> args = new HashMap<>();
        args.put("profileId", profileId);
        args.put("cookies", Collections.singletonList(cookie));
        args.put("replace", replace);
        return args;
    }

    @Test
    public void isSupportedAnswersTrue() {
        assertEquals(true, Dart.launch().call(CHANNEL, "isSupported", null).await().value);
    }

    @Test
    public void usesProcessIsolationAnswersTrue() {
        assertEquals(true, Dart.launch().call(CHANNEL, "usesProcessIsolation", null).await().value);
    }

    @Test
    public void requiresProcessSwitchOnlyForAnotherProfile() throws Exception {
        Dart dart = boundTo("work");
        // A profile needs a process switch only when it differs from the one this process is bound
        // to.
        assertEquals(false, dart.call(CHANNEL, "requiresProcessSwitch", profile("work")).await().value);
        assertEquals(true, dart.call(CHANNEL, "requiresProcessSwitch", profile("home")).await().value);
    }

    @Test
    public void activateProfileOnlyInItsProcess() throws Exception {
        Dart dart = boundTo("work");
        assertEquals(true, dart.call(CHANNEL, "activateProfile", profile("work")).await().value);
        // Another profile cannot be activated without a switch, and a blank id is rejected as
        // invalid.
        assertEquals("WEBVIEW_PROCESS_SWITCH_REQUIRED", dart.call(CHANNEL, "activateProfile", profile("home")).await().code);
        assertEquals("WEBVIEW_PROFILE_INVALID", dart.call(CHANNEL, "activateProfile", profile(" ")).await().code);
    }

    @Test
    public void deactivateProfileAnswersTrue() {
        assertEquals(true, Dart.launch().call(CHANNEL, "deactivateProfile", null).await().value);
    }

    @Test
    public void deleteProfileRetiresItsDirectories() throws Exception {
        Dart dart = Dart.launch();
        // Preparing a switch gives the profile a cookie directory name, which is read back to
        // build both paths.
        LegacyProfileStore.prepareSwitch("home", "", false, "", false, null, null);
        String directory = LegacyProfileStore.cookieDirectory("home");
        File data = new File(dart.activity.getApplicationInfo().dataDir, directory + "/Default");
        // The cache directory has the same name with the app_webview_ prefix replaced by WebView_.
        File cache = new File(dart.activity.getCacheDir(), directory.replace("app_webview_", "WebView_"));
        assertTrue(data.mkdirs() && cache.mkdirs());
        assertEquals(true, dart.call(CHANNEL, "deleteProfile", profile("home")).await().value);
        // Checking Default's parent requires the whole profile directory to be gone, and the store
        // then forgets the directory name.
        assertFalse(data.getParentFile().exists() || cache.exists());
        assertNull(LegacyProfileStore.cookieDirectory("home"));
    }

    @Test
    public void deleteProfileAcceptsAnUnknownIdAndRefusesAnEmptyOne() {
        Dart dart = Dart.launch();
        // An unknown id counts as deleted, while an empty one fails.
        assertEquals(true, dart.call(CHANNEL, "deleteProfile", profile("nobody")).await().value);
        assertEquals("WEBVIEW_PROFILE_DELETE_FAILED", dart.call(CHANNEL, "deleteProfile", profile("")).await().code);
    }

    @Test
    public void importCookiesSetsThemInTheBoundProfileAndQueuesThemForAnother() throws Exception {
        Dart dart = boundTo("work");
        Map<?, ?> set = (Map<?, ?>) dart.call(CHANNEL, "importCookies", cookies("work", false, "https://example.com/", "a=1; Path=/")).await().value;
        assertEquals(false, set.get("queued"));
        assertEquals(1, set.get("count"));
        // getCookie returns only name and value, so the Path attribute is not compared.
        assertEquals("a=1", CookieManager.getInstance().getCookie("https://example.com/"));
        Map<?, ?> queued = (Map<?, ?>) dart.call(CHANNEL, "importCookies", cookies("home", false, "https://example.org/", "b=2")).await().value;
        assertEquals(true, queued.get("queued"));
        // For a profile other than the bound one nothing reaches this process's CookieManager; the
        // cookie is only queued.
        assertNull(CookieManager.getInstance().getCookie("https://example.org/"));
    }

    @Test
    public void exportCookiesReadsTheProfileDatabaseAndAQueuedReplacement() throws Exception {
        Dart dart = boundTo("work");
        File file = new File(dart.activity.getApplicationInfo().dataDir, LegacyProfileStore.cookieDirectory("work") + "/Default/Cookies");
        assertTrue(file.getParentFile().mkdirs());
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The cookies table is created by hand with the columns this test fills, at the profile's
        // Default/Cookies path.
        db.execSQL("CREATE TABLE cookies (host_key TEXT, name TEXT, value TEXT, path TEXT, expires_utc INTEGER,"
                + " is_persistent INTEGER, is_secure INTEGER, is_httponly INTEGER, samesite INTEGER, top_frame_site_key TEXT)");
        db.execSQL("INSERT INTO cookies VALUES ('.example.com', 'a', '1', '/', 0, 0, 1, 1, 1, '')");
        db.close();
        Map<?, ?> exported = (Map<?, ?>) dart.call(CHANNEL, "exportCookies", profile("work")).await().value;
        Map<String, String> expected = new HashMap<>();
        expected.put("url", "https://example.com/");
        expected.put("setCookie", "a=1; Path=/; Domain=.example.com; Secure; HttpOnly; SameSite=Lax");
        assertEquals(Collections.singletonList(expected), exported.get("cookies"));
        dart.call(CHANNEL, "importCookies", cookies("home", true, "https://example.org/", "b=2")).await();
        // For a profile with a queued replacement, export answers the queued cookies flagged as
        // queued.
        Map<?, ?> queued = (Map<?, ?>) dart.call(CHANNEL, "exportCookies", profile("home")).await().value;
        assertEquals(true, queued.get("queued"));
        assertEquals("b=2", ((List<Map<?, ?>>) queued.get("cookies")).get(0).get("setCookie"));
    }

    @Test
    public void queuedImportIsAppliedOnActivation() throws Exception {
        // Imported while the process is not bound to work, the cookie is queued until work is
        // activated in its own process.
        Dart.launch().call(CHANNEL, "importCookies", cookies("work", false, "https://example.com/", "a=1")).await();
        Dart dart = boundTo("work");
        assertEquals(true, dart.call(CHANNEL, "activateProfile", profile("work")).await().value);
        assertEquals("a=1", CookieManager.getInstance().getCookie("https://example.com/"));
    }

    @Test
    public void invalidCookieListOrProfileIsRefused() throws Exception {
        Dart dart = boundTo("work");
        // An ftp URL fails the transfer, while a blank profile id gets its own code.
        assertEquals("COOKIE_TRANSFER_FAILED", dart.call(CHANNEL, "importCookies", cookies("work", false, "ftp://example.com/", "a=1")).await().code);
        assertEquals("COOKIE_PROFILE_INVALID", dart.call(CHANNEL, "importCookies", cookies(" ", false, "https://example.com/", "a=1")).await().code);
    }
}
