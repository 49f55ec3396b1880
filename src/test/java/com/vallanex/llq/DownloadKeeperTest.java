/*
 * Drives the download keeper and the notification rationale dialog through the app channel, under
 * an English UI language that has no translated messages. The channel only issues service start
 * and stop intents. The tests therefore feed the captured start intent into a Robolectric service
 * controller, which runs onStartCommand, and then read back the foreground notification. The
 * dialog tests trigger each way of closing the dialog and check that the pending call gets exactly
 * one answer.
 */
package com.vallanex.llq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.bridge.AppLanguage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowService;

/** The download keeper service and the notification rationale dialog on the app channel. */
@RunWith(RobolectricTestRunner.class)
public class DownloadKeeperTest {
    private static final String APP = "com.vallanex.llq/app";

    private static Dart english() {
        Dart dart = Dart.launch();
        Map<String, Object> language = new HashMap<>();
        // An "en" tag with an empty message map makes the texts appear in their English form.
        language.put("tag", "en");
        language.put("messages", new HashMap<String, String>());
        dart.call(APP, "setAppLanguage", language).await();
        return dart;
    }

    private static Map<String, Object> downloads(int activeCount, String title) {
        Map<String, Object> args = new HashMap<>();
        args.put("activeCount", activeCount);
        args.put("title", title);
        return args;
    }

    private static Notification startNext(Dart dart, ServiceController<DownloadForegroundService> service, Map<String, Object> args) {
        Dart.Reply reply = dart.call(APP, "startDownloadForegroundService", args).await();
        // A null error code means the channel call succeeded rather than reporting an error.
        assertNull(reply.code);
        // Robolectric only records the start, so the intent is taken from the application's shadow
        // and delivered to the service by hand.
        Intent started = shadowOf(dart.activity.getApplication()).getNextStartedService();
        assertEquals(DownloadForegroundService.ACTION_START, started.getAction());
        service.withIntent(started).startCommand(0, 1);
        return shadowOf(service.get()).getLastForegroundNotification();
    }

    @Test
    public void startKeepsTheServiceInTheForegroundUpdatesItsNotificationAndStopEndsIt() {
        Dart dart = english();
        ServiceController<DownloadForegroundService> service = Robolectric.buildService(DownloadForegroundService.class).create();
        Notification first = startNext(dart, service, downloads(2, "video.mp4"));
        assertEquals("video.mp4", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("2 downloads in progress", first.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((first.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // An empty title falls back to "Downloading", and the update reuses the same notification
        // id.
        Notification second = startNext(dart, service, downloads(3, ""));
        assertEquals("Downloading", second.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("3 downloads in progress", second.extras.getString(Notification.EXTRA_TEXT));
        ShadowService shadow = shadowOf(service.get());
        assertEquals(DownloadForegroundService.NOTIFICATION_ID, shadow.getLastForegroundNotificationId());

        assertNull(dart.call(APP, "stopDownloadForegroundService", null).await().code);
        Intent stopped = shadowOf(dart.activity.getApplication()).getNextStoppedService();
        assertEquals(DownloadForegroundService.class.getName(), stopped.getComponent().getClassName());
        // stopService is only recorded, so the controller destroys the service itself to run
        // onDestroy and remove the foreground notification.
        service.destroy();
        assertTrue(shadow.isForegroundStopped());
        assertTrue(shadow.getNotificationShouldRemoved());
    }

    /** Shows the dialog, lets act choose, and checks that the call got exactly the one answer. */
    private static void assertAnswer(String expected, java.util.function.Consumer<Dialog> act) {
        Dart dart = english();
        Dart.Reply reply = dart.call(APP, "showDownloadNotificationRationale", null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        act.accept(dialog);
        // Idling the main looper lets any work that the dialog posted run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(expected, reply.value);
        // A count of 1 shows that a later report, such as the dismissal that follows a button,
        // gave no second answer.
        assertEquals(1, reply.answers);
    }

    @Test
    public void eachChoiceAnswersOnceAndAFinishingActivityAnswersLaterAtOnce() {
        assertAnswer("never", dialog -> dialog.findViewById(0x7f09008d).performClick());
        assertAnswer("continue", dialog -> dialog.findViewById(0x7f09008c).performClick());
        // Cancelling and dismissing without a button both answer "later".
        assertAnswer("later", Dialog::cancel);
        assertAnswer("later", Dialog::dismiss);

        Dart dart = Dart.launch();
        // When the activity is already finishing, the call answers "later" straight away, with no
        // await and no dialog.
        dart.activity.finish();
        Dart.Reply reply = dart.call(APP, "showDownloadNotificationRationale", null);
        assertEquals("later", reply.value);
        assertEquals(1, reply.answers);
    }

    @Test
    public void theDialogIsInEnglishUnderAnEnglishUiLanguage() {
        Dart dart = english();
        dart.call(APP, "showDownloadNotificationRationale", null);
        List<String> texts = new ArrayList<>();
        collectTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        // Every text view in the dialog must show one of the built-in English messages, and there
        // must be as many views as messages.
        List<String> english = new ArrayList<>(((Map<String, String>) AppLanguage.builtInMessages).values());
        assertEquals(english.size(), texts.size());
        assertTrue(texts.containsAll(english));
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
