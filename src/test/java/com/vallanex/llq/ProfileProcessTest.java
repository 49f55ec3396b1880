/*
 * Exercises the profile switch that restarts the app in another process. A consented restart call
 * records a handoff and starts ProfileRelayActivity with a token and the activity's source binder;
 * the relay's request through that binder makes the old process end, and when the binder dies the
 * relay opens MainActivity in a fresh task, where consumeHandoff hands the saved request over
 * once. Because Robolectric keeps one process, newProcess resets LegacyProfileStore's statics and
 * initializes it again to stand for each restart, and tearDown does the same after every test.
 * Other tests cover refusals, malformed relay intents and a handoff older than 60 seconds.
 */
package com.vallanex.llq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.valdetec.flutter_inappwebview_android.LegacyProfileStore;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ProfileProcessTest {
    /**
     * Channel carrying the restart and consumeHandoff methods.
     */
    static final String CHANNEL = "com.vallanex.llq/profile_process";

    /**
     * Robolectric runs one process: a new one is played by giving LegacyProfileStore's statics
     * their start values (Robolectric keeps them between tests) and initializing it as
     * BrowserApplication.attachBaseContext does.
     */
    static void newProcess() throws Exception {
        // Each pair is a static field name of LegacyProfileStore and the start value it is reset
        // to; reflection with setAccessible writes them whatever their access.
        Object[][] fields = {{"processProfile", ""}, {"processSuffix", ""}, {"initializationError", null},
                {"enabled", false}, {"forceForTesting", false}};
        for (Object[] f : fields) {
            Field field = LegacyProfileStore.class.getDeclaredField((String) f[0]);
            field.setAccessible(true);
            field.set(null, f[1]);
        }
        // initialize runs only after every field is reset, so it starts from start values, not
        // from what the last test left.
        LegacyProfileStore.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        // Keeps the profile state one test leaves in the store's statics from reaching the next
        // test.
        newProcess();
    }

    /**
     * Restart is refused until privacy consent is given, so tests that need a switch first accept
     * it through the app channel and wait for the answer.
     */
    static Dart consented() {
        Dart dart = Dart.launch();
        dart.call("com.vallanex.llq/app", "setPrivacyConsent", Collections.singletonMap("accepted", true)).await();
        return dart;
    }

    /**
     * Restart arguments: profileId names the target profile, and target, newWindow and launchTabId
     * come back unchanged in the handoff, while selectedTabId is left out and comes back null.
     */
    static Map<String, Object> args() {
        Map<String, Object> args = new HashMap<>();
        args.put("profileId", "work");
        args.put("target", "https://example.com/");
        args.put("newWindow", true);
        args.put("launchTabId", "t1");
        return args;
    }

    /**
     * Intent the relay is launched with; the binder goes in through a Bundle's putBinder, then the
     * Bundle is merged into the extras.
     */
    static Intent relayIntent(String token, IBinder source) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileRelayActivity.class);
        intent.putExtra("token", token);
        Bundle extras = new Bundle();
        extras.putBinder("source", source);
        intent.putExtras(extras);
        return intent;
    }

    @Test
    public void restartSwitchesIntoTheProfileAndHandsOffOnce() throws Exception {
        Dart dart = consented();
        assertEquals(true, dart.call(CHANNEL, "restart", args()).await().value);
        // The flag marks a switch as in flight; with none in flight the source binder refuses the
        // relay, as a later test shows.
        assertTrue(dart.activity.profileSwitchInProgress);
        Intent relayIntent = shadowOf(dart.activity).getNextStartedActivity();
        assertEquals(ProfileRelayActivity.class.getName(), relayIntent.getComponent().getClassName());
        ProfileRelayActivity relay = Robolectric.buildActivity(ProfileRelayActivity.class, relayIntent).setup().get();
        assertEquals("Switching browsing profiles…", status(relay).getText().toString());
        // MainActivity is light here, so the relay takes the light colours from the darkMode extra.
        assertEquals(relay.getColor(R.color.native_launch_background), relay.backgroundColor);
        assertEquals(android.graphics.Color.rgb(26, 27, 40), status(relay).getCurrentTextColor());
        // The relay's transaction 1 is accepted: the old process ends 2.5 s later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // The old process dies: the relay opens MainActivity with the handoff in a new task.
        for (IBinder.DeathRecipient recipient : shadowOf((Binder) dart.activity.sourceBinder).getDeathRecipients()) {
            recipient.binderDied();
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent main = shadowOf(relay).getNextStartedActivity();
        assertTrue(relay.isFinishing());
        // The flags must be exactly these two, so MainActivity starts alone in a fresh task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        // The new process: BrowserApplication initializes the store, then MainActivity starts.
        newProcess();
        // The new MainActivity is built from the relay's intent, which carries the handoff token
        // consumeHandoff needs.
        Dart next = new Dart(Robolectric.buildActivity(MainActivity.class, main).setup());
        Map<?, ?> handoff = (Map<?, ?>) next.call(CHANNEL, "consumeHandoff", null).await().value;
        assertEquals("work", handoff.get("profileId"));
        assertEquals("https://example.com/", handoff.get("target"));
        assertEquals(true, handoff.get("newWindow"));
        assertEquals("t1", handoff.get("launchTabId"));
        assertNull(handoff.get("selectedTabId"));
        // A handoff is consumed once; the second call answers null.
        assertNull(next.call(CHANNEL, "consumeHandoff", null).await().value);
    }

    @Test
    public void restartIsRefusedWithoutConsentAndWhileASwitchIsInFlight() {
        Dart dart = Dart.launch();
        // Without consent restart fails with this code and starts no relay.
        assertEquals("PROFILE_PROCESS_HANDOFF", dart.call(CHANNEL, "restart", args()).await().code);
        assertNull(shadowOf(dart.activity).getNextStartedActivity());
        dart.call("com.vallanex.llq/app", "setPrivacyConsent", Collections.singletonMap("accepted", true)).await();
        assertEquals(true, dart.call(CHANNEL, "restart", args()).await().value);
        // Once a restart has succeeded, the next is refused with the same code because a switch is
        // in flight.
        assertEquals("PROFILE_PROCESS_HANDOFF", dart.call(CHANNEL, "restart", args()).await().code);
    }

    @Test
    public void relayWithoutTokenFinishesAndOneNeverHandedOverShowsTheRetryText() {
        Binder source = new Binder();
        // A null token, a blank token or no source binder each makes the relay finish at once.
        assertTrue(Robolectric.buildActivity(ProfileRelayActivity.class, relayIntent(null, source)).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(ProfileRelayActivity.class, relayIntent(" ", source)).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(ProfileRelayActivity.class, relayIntent("t", null)).setup().get().isFinishing());
        ProfileRelayActivity relay = Robolectric.buildActivity(ProfileRelayActivity.class, relayIntent("t", source)).setup().get();
        // With a valid intent but no binder death within 15 seconds, the relay stays and shows the
        // retry text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals("The profile switch did not finish. Go back and try again.", status(relay).getText().toString());
    }

    @Test
    public void binderRefusesTheRelayWhenNoSwitchIsInFlight() throws Exception {
        Dart dart = Dart.launch();
        Parcel data = Parcel.obtain();
        // The parcel carries this interface token and transaction code 1, as in the accepted case,
        // so only the absent switch differs.
        data.writeInterfaceToken("com.vallanex.llq.profile_relay");
        assertFalse(dart.activity.sourceBinder.transact(1, data, null, Binder.FLAG_ONEWAY));
        // Idling past the 2.5 s delay of the accepted case shows that no kill was scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void handoffOlderThan60SecondsIsRefused() throws Exception {
        Dart dart = consented();
        dart.call(CHANNEL, "restart", args()).await();
        // The handoff token is copied from the relay intent straight into a MainActivity intent,
        // skipping the relay.
        Intent main = new Intent(dart.activity, MainActivity.class)
                .putExtra("profileHandoff", shadowOf(dart.activity).getNextStartedActivity().getStringExtra("token"));
        File file = new File(dart.activity.getNoBackupFilesDir(), "webview-process-profiles.json");
        JSONObject root = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        JSONObject handoff = root.getJSONObject("handoff");
        // Moving createdAt back by 61 000 ms ages the stored handoff past the 60-second limit.
        handoff.put("createdAt", handoff.getLong("createdAt") - 61_000L);
        Files.write(file.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
        // The reset and relaunch play the restart after the stored handoff was edited.
        newProcess();
        Dart next = new Dart(Robolectric.buildActivity(MainActivity.class, main).setup());
        assertNull(next.call(CHANNEL, "consumeHandoff", null).await().value);
    }

    /**
     * The status text is the first child of the relay's content view.
     */
    static TextView status(ProfileRelayActivity relay) {
        return (TextView) ((android.view.ViewGroup) relay.findViewById(android.R.id.content)).getChildAt(0);
    }
}
