/*
 * Tests the google_auth channel. authorize opens a sign-in URL through a chooser that leaves out
 * the app's own activity, and it answers only when a redirect carrying the matching state comes
 * back as a new intent to the activity. The @Before method installs a browser that handles https
 * so the chooser has a target. redirect replays the browser's return through the activity
 * controller.
 */
package com.vallanex.llq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class GoogleAuthTest {
    private static final String AUTH = "com.vallanex.llq/google_auth";
    /**
     * A redirect must echo the state s1 for the pending authorize call to be answered.
     */
    private static final String SIGN_IN = "https://accounts.google.com/o/oauth2/v2/auth?client_id=c&state=s1";

    private Dart dart;

    /** A browser of another package handles https links. */
    @Before
    public void launchWithBrowser() throws Exception {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        packages.addIntentFilterForActivity(browser, filter);
        dart = Dart.launch();
    }

    private void redirect(String uri) {
        // Delivers the URI as a VIEW intent through onNewIntent, the way a return would reach the
        // already running activity.
        dart.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    @Test
    public void signInOpensTheChooserAndEndsWithTheRedirect() {
        Dart.Reply reply = dart.call(AUTH, "authorize", SIGN_IN);
        Intent chooser = shadowOf(dart.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent browse = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Uri.parse(SIGN_IN), browse.getData());
        // MainActivity is excluded, so the app never offers itself as the handler for the sign-in
        // page.
        assertArrayEquals(new ComponentName[] {new ComponentName(dart.activity, MainActivity.class)},
                chooser.getParcelableArrayExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, ComponentName.class));
        // There is no answer until the redirect arrives.
        assertEquals(0, reply.answers);
        redirect("com.vallanex.llq.google:/oauth?code=x&state=s1");
        assertEquals("com.vallanex.llq.google:/oauth?code=x&state=s1", reply.await().value);
        // Once the call is answered, the stored state is cleared.
        assertNull(dart.activity.oauthState);
    }

    @Test
    public void redirectWithAnotherStateIsIgnoredAndTheCallStaysPending() {
        Dart.Reply reply = dart.call(AUTH, "authorize", SIGN_IN);
        redirect("com.vallanex.llq.google:/oauth?code=x&state=other");
        assertEquals(0, reply.answers);
        // A redirect with another state is dropped and not kept as a pending intent.
        assertNull(dart.activity.pendingIntent);
        // A second authorize made while the first still waits answers unavailable, and the first
        // call stays unanswered.
        assertEquals("unavailable", dart.call(AUTH, "authorize", SIGN_IN).await().code);
        assertEquals(0, reply.answers);
    }

    @Test
    public void cancelAnswersThePendingCall() {
        Dart.Reply reply = dart.call(AUTH, "authorize", SIGN_IN);
        // cancel answers null at once and ends the waiting authorize with canceled.
        Dart.Reply cancel = dart.call(AUTH, "cancel", null).await();
        assertEquals(1, cancel.answers);
        assertNull(cancel.value);
        assertEquals("canceled", reply.await().code);
        assertNull(dart.activity.googleAuthResult);
    }

    @Test
    public void otherUrlIsUnavailable() {
        // A URL on another host answers unavailable, and nothing is started.
        assertEquals("unavailable", dart.call(AUTH, "authorize", "https://example.com/o/oauth2/v2/auth?state=s1").await().code);
        assertNull(shadowOf(dart.activity).getNextStartedActivity());
    }
}
