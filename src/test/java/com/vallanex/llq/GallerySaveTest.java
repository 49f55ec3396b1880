/*
 * Checks the app channel's gallery saves, which copy local files either into MediaStore or into a
 * folder chosen through the documents UI. Each save answers a map with saved, toGallery and
 * cancelled. A Storage provider registered under the needed authority records every ContentValues
 * it receives. Output streams registered on the shadow ContentResolver capture the bytes written,
 * which for these files equal the file's own name. The activity's gallerySaver holds the
 * pendingRequest that the channel calls and onActivityResult share, and a second save made while
 * one runs answers busy.
 */
package com.vallanex.llq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import app.bridge.MediaSaver;
import app.bridge.SaveRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GallerySaveTest {
    static final String APP = "com.vallanex.llq/app";

    /**
     * MediaStore, or a documents provider, as the app meets it: it keeps the values inserted,
     * updated or asked for in a new document.
     */
    public static final class Storage extends ContentProvider {
        /**
         * Each insert, update and createDocument call appends here in order, so index 0 is the
         * first write and index 1 the next.
         */
        final List<ContentValues> values = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        /** DocumentsContract.createDocument: the new document's type and name come as extras. */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            // The keys mime_type and _display_name are the DocumentsContract document column names
            // that createDocument passes in its extras.
            ContentValues v = new ContentValues();
            v.put("mime_type", extras.getString("mime_type"));
            v.put("_display_name", extras.getString("_display_name"));
            values.add(v);
            Bundle out = new Bundle();
            // Always answers the same document URI, which is the one the folder test registers an
            // output stream for.
            out.putParcelable("uri", Uri.parse("content://org.docs/document/saved"));
            return out;
        }
        /**
         * An inserted row gets 7 appended to its URI, for example the images media URI plus /7,
         * which is exactly the URI whose output stream the MediaStore test captures.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { values.add(v); return Uri.withAppendedPath(uri, "7"); }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { values.add(v); return 1; }
        @Override public int delete(Uri uri, String s, String[] a) { return 1; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
    }

    /**
     * Writes a file in the activity's files dir whose content is its own name, overwriting any
     * earlier one, and returns its path. A captured stream can then be compared with the name.
     */
    static String file(Activity activity, String name) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        Files.write(file.toPath(), name.getBytes());
        return file.getPath();
    }

    @Test
    public void savesImagesIntoMediaStorePendingThenPublished() throws Exception {
        Dart dart = Dart.launch();
        // Registers Storage as the MediaStore provider, so the save's inserts and updates are
        // recorded.
        Storage media = Robolectric.setupContentProvider(Storage.class, MediaStore.AUTHORITY);
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        shadowOf(dart.activity.getContentResolver())
                .registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"), written);
        String path = file(dart.activity, "photo.jpg");

        // The image save is not awaited yet. A video save tried while it holds the saver is
        // answered busy at once, without await.
        Dart.Reply reply = dart.call(APP, "saveImagesToGallery", Map.of("paths", List.of(path)));
        assertEquals("busy", dart.call(APP, "saveVideosToGallery", Map.of("paths", List.of(path))).code);

        // Exactly one file was saved to the gallery, and the bytes written are the file's content.
        assertEquals(Map.of("saved", 1, "toGallery", true, "cancelled", false), reply.await().value);
        assertEquals("photo.jpg", written.toString());
        assertEquals("image/jpeg", media.values.get(0).getAsString("mime_type"));
        // The first write inserts the row with is_pending 1, and the second write sets it to 0, so
        // the image is published only after its bytes are written.
        assertEquals(1, (int) media.values.get(0).getAsInteger("is_pending"));
        assertEquals(0, (int) media.values.get(1).getAsInteger("is_pending"));
    }

    @Test
    public void anEmptyListSavesNothingAndAMissingFileAnswersSaveFailed() {
        Dart dart = Dart.launch();
        // Even an empty list answers the full map, with saved 0.
        assertEquals(Map.of("saved", 0, "toGallery", true, "cancelled", false),
                dart.call(APP, "saveVideosToGallery", Map.of("paths", List.of())).await().value);
        String missing = new File(dart.activity.getFilesDir(), "gone.mp4").getPath();
        // A path that doesn't exist answers save_failed, and the saver's pending request is
        // cleared afterwards.
        assertEquals("save_failed", dart.call(APP, "saveVideosToGallery", Map.of("paths", List.of(missing))).await().code);
        assertNull(dart.activity.gallerySaver.getValue().pendingRequest);
    }

    /**
     * Below API 29 save() keeps the request pending and asks for a folder under 20898; at SDK 35
     * the test sets that pending request itself and answers as Android would.
     */
    @Test
    public void belowApi29TheChosenFolderGetsTheFilesAndACancelAnswersCancelled() throws Exception {
        Dart dart = Dart.launch();
        // Storage under the org.docs authority plays the documents provider that owns the chosen
        // tree.
        Storage docs = Robolectric.setupContentProvider(Storage.class, "org.docs");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        shadowOf(dart.activity.getContentResolver()).registerOutputStream(Uri.parse("content://org.docs/document/saved"), written);
        MediaSaver saver = dart.activity.gallerySaver.getValue();

        Dart.Reply reply = new Dart.Reply();
        // The request carries this reply, so whatever onActivityResult answers lands in it.
        saver.pendingRequest = new SaveRequest(List.of(file(dart.activity, "clip.webm")), true, reply);
        Intent tree = new Intent().setData(DocumentsContract.buildTreeDocumentUri("org.docs", "root"));
        // Delivers the folder choice the way the system would: request code 20898, RESULT_OK, and
        // a tree URI as the data.
        dart.activity.onActivityResult(20898, Activity.RESULT_OK, tree);
        assertEquals(Map.of("saved", 1, "toGallery", false, "cancelled", false), reply.await().value);
        assertEquals("clip.webm", written.toString());
        // createDocument received video/webm for the .webm file, and the file's own name as the
        // display name.
        assertEquals("video/webm", docs.values.get(0).getAsString("mime_type"));
        assertEquals("clip.webm", docs.values.get(0).getAsString("_display_name"));

        Dart.Reply cancelled = new Dart.Reply();
        saver.pendingRequest = new SaveRequest(List.of("x.png"), false, cancelled);
        // A cancelled choice with no data answers saved 0 and cancelled true before returning,
        // which is why value is read without await. It also clears the pending request.
        dart.activity.onActivityResult(20898, Activity.RESULT_CANCELED, null);
        assertEquals(Map.of("saved", 0, "toGallery", false, "cancelled", true), cancelled.value);
        assertNull(saver.pendingRequest);
    }
}
