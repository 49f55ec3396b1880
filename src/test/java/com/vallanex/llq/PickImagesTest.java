/*
 * Drives the app channel's pickImages method under Robolectric. Each test launches the activity
 * through Dart, calls the method, reads the picker intent the activity started for result, then
 * feeds a result back with receiveResult and checks the reply. The photo picker path copies the
 * chosen content URIs into a picked_images cache folder and answers their file paths. Other cases
 * are the busy refusal while a pick is waiting, the cancel and empty answers, and the fallback to
 * the document picker when the photo picker cannot start.
 */
package com.vallanex.llq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PickImagesTest {
    /**
     * Channel name that every call in this class goes through.
     */
    static final String APP = "com.vallanex.llq/app";

    @Test
    public void copiesThePickedImagesIntoTheCacheAndAnswersTheirPaths() throws Exception {
        Dart dart = Dart.launch();
        Uri first = Uri.parse("content://org.gallery/images/1");
        Uri second = Uri.parse("content://org.gallery/images/2");
        // The shadow content resolver serves these bytes for each URI, so the activity's copy step
        // has something to read; the second URI's content is checked after the copy.
        shadowOf(dart.activity.getContentResolver()).registerInputStream(first, new ByteArrayInputStream("one".getBytes()));
        shadowOf(dart.activity.getContentResolver()).registerInputStream(second, new ByteArrayInputStream("two".getBytes()));

        Dart.Reply reply = dart.call(APP, "pickImages", Map.of("multiple", true));
        // A second pick while the first still waits for its result is refused with the busy code,
        // not queued.
        assertEquals("busy", dart.call(APP, "pickImages", Map.of()).code);
        ShadowActivity.IntentForResult picker = shadowOf(dart.activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        // With multiple set, the picker is asked for the platform's maximum selection count.
        assertEquals(MediaStore.getPickImagesMaxLimit(), picker.intent.getIntExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 0));
        // The activity matches the returned result to this pick by its request code, and the first
        // call stays unanswered until that result arrives.
        assertEquals(20897, picker.requestCode);
        assertEquals(0, reply.answers);

        Intent data = new Intent();
        // Both URIs travel as a ClipData list, the form a multiple selection comes back in.
        ClipData clip = ClipData.newRawUri(null, first);
        clip.addItem(new ClipData.Item(second));
        data.setClipData(clip);
        shadowOf(dart.activity).receiveResult(picker.intent, Activity.RESULT_OK, data);
        List<?> paths = (List<?>) reply.await().value;
        File dir = new File(dart.activity.getCacheDir(), "picked_images");
        // Each cache file is named by the activity's buildUriFileName, and the answered paths keep
        // the order the picker returned the URIs in.
        assertEquals(List.of(new File(dir, dart.activity.buildUriFileName(first)).getPath(),
                new File(dir, dart.activity.buildUriFileName(second)).getPath()), paths);
        assertEquals("two", Files.readString(new File((String) paths.get(1)).toPath()));
        // filePickResult is back to null once the pick has been answered.
        assertNull(dart.activity.filePickResult);
    }

    @Test
    public void aCancelAnswersNullAndOkWithoutUrisAnEmptyList() {
        Dart dart = Dart.launch();
        Dart.Reply cancelled = dart.call(APP, "pickImages", Map.of());
        // A cancelled picker with no data intent answers exactly once, with a null value.
        shadowOf(dart.activity).receiveResult(shadowOf(dart.activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, cancelled.await().answers);
        assertNull(cancelled.value);

        Dart.Reply empty = dart.call(APP, "pickImages", Map.of());
        // An OK result whose intent has neither data nor ClipData answers an empty list, so no
        // selection is told apart from a cancel.
        shadowOf(dart.activity).receiveResult(shadowOf(dart.activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertEquals(List.of(), empty.await().value);
    }

    @Test
    public void fallsBackToTheDocumentPickerAndIsUnavailableWhenNoneStarts() throws Exception {
        Dart dart = Dart.launch();
        // checkActivities(true) makes starting an activity fail when nothing resolves the intent,
        // so neither picker can start and the call answers unavailable at once.
        shadowOf(dart.activity.getApplication()).checkActivities(true);
        assertEquals("unavailable", dart.call(APP, "pickImages", Map.of()).await().code);
        assertNull(dart.activity.filePickResult);

        ComponentName files = new ComponentName("org.files", "org.files.Pick");
        shadowOf(dart.activity.getPackageManager()).addActivityIfNotPresent(files);
        IntentFilter filter = new IntentFilter(Intent.ACTION_OPEN_DOCUMENT, "image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_OPENABLE);
        // An activity that handles ACTION_OPEN_DOCUMENT for images with the default and openable
        // categories gives the fallback a target, while the photo picker still resolves to
        // nothing.
        shadowOf(dart.activity.getPackageManager()).addIntentFilterForActivity(files, filter);
        Dart.Reply reply = dart.call(APP, "pickImages", Map.of("mimeType", "image/png"));
        ShadowActivity.IntentForResult picker = shadowOf(dart.activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        assertEquals("image/png", picker.intent.getType());
        // The fallback reuses the same request code, so its result goes through the same handling.
        assertEquals(20897, picker.requestCode);
        assertEquals(0, reply.answers);
    }
}
