/*
 * Copies local image or video files into shared storage for a Flutter method call and answers with
 * a saved/toGallery/cancelled map. save keeps at most one request in pendingRequest. On Android 10
 * and above it hands the request to a background DispatchTask; below that it opens the system
 * folder picker and leaves the request waiting for the activity result. saveToMediaStore writes
 * into the photo library and saveToTree into a folder chosen through the picker. Both create the
 * target first, copy the bytes, and delete the target again if anything fails.
 */
package app.bridge;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import app.core.Closeables;
import app.core.FailureWrapper;
import app.core.LocalizedText;
import app.core.StreamUtils;
import app.emoji.DispatchTask;
import io.flutter.plugin.common.MethodChannel;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.io.FilesKt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class MediaSaver {
    public final Activity activity;
    /**
     * Non-null while a save is in progress; save refuses new calls until this is set back to null,
     * for example by SaveTask.
     */
    public SaveRequest pendingRequest;

    public MediaSaver(Activity activity) {
        this.activity = activity;
    }

    /**
     * Picks the MIME type from the file extension, ignoring case, with a default for each kind. As
     * video, "clip.MKV" gives video/x-matroska and "clip.flv" falls back to video/mp4; as image,
     * "photo.JPG" gives image/jpeg and "photo.heic" falls back to image/png.
     */
    public static String mimeType(File file, boolean video) {
        if (video) {
            String extension = FilesKt.getExtension(file).toLowerCase(Locale.ROOT);
            switch (extension) {
                case "ts":
                    return "video/mp2t";
                case "3gp":
                    return "video/3gpp";
                case "avi":
                    return "video/x-msvideo";
                case "mkv":
                    return "video/x-matroska";
                case "mov":
                    return "video/quicktime";
                case "webm":
                    return "video/webm";
                default:
                    return "video/mp4";
            }
        }
        String extension = FilesKt.getExtension(file).toLowerCase(Locale.ROOT);
        switch (extension) {
            case "bmp":
                return "image/bmp";
            case "gif":
                return "image/gif";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "webp":
                return "image/webp";
            default:
                return "image/png";
        }
    }

    /**
     * Builds the reply for each successful outcome shown here; callers pass toGallery true when
     * the photo library path applies rather than a picked folder.
     */
    public static Map resultMap(int saved, boolean toGallery, boolean cancelled) {
        return MapsKt.mapOf(new Pair("saved", saved), new Pair("toGallery", toGallery),
                new Pair("cancelled", cancelled));
    }

    public final void save(List<String> list, boolean video, MethodChannel.Result methodResult) {
        SaveRequest request;
        // A second call while one is pending gets a "busy" error instead of replacing the stored
        // request, which would lose the first caller's result.
        if (this.pendingRequest != null) {
            methodResult.error("busy", LocalizedText.translate("\u6b63\u5728\u4fdd\u5b58\u6587\u4ef6\uff0c\u8bf7\u7a0d\u5019", "Saving the file. Please wait."), null);
            return;
        }
        // An empty list succeeds at once with zero saved, without storing a request or showing the
        // picker; toGallery reflects which path this Android version would use.
        if (list.isEmpty()) {
            methodResult.success(resultMap(0, Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q, false));
            return;
        }
        // The request is stored before either path starts, so the picker result or the background
        // task can find it and any concurrent call is rejected as busy.
        request = this.pendingRequest = new SaveRequest(list, video, methodResult);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 the request goes straight to a new background thread through
            // DispatchTask, without asking the user for a folder.
            new Thread(new DispatchTask(request, null, this, 6)).start();
            return;
        }
        try {
            Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Older versions ask the user for a folder, and the request stays pending until the
            // activity receives the result for request code 20898.
            activity.startActivityForResult(intent, 20898);
        } catch (Exception e) {
            // Clearing the request here stops later calls from being refused as busy when the
            // picker could not be shown.
            this.pendingRequest = null;
            methodResult.error("save_unavailable", LocalizedText.translate("\u65e0\u6cd5\u6253\u5f00\u7cfb\u7edf\u4fdd\u5b58\u4f4d\u7f6e\u9009\u62e9\u5668", "Could not open the save location picker"), e.getMessage());
        }
    }

    /**
     * Creates a new document, named after the file, in the root of the picked tree and copies the
     * file into it; any failure after creation deletes the document and rethrows.
     */
    public final void saveToTree(File file, boolean video, Uri uri) throws IOException {
        ContentResolver contentResolver = this.activity.getContentResolver();
        // A tree URI names the picked folder itself, not a document, so it is first turned into
        // the folder's document URI before a child is created.
        Uri parentUri = DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri));
        Uri documentUri = DocumentsContract.createDocument(contentResolver, parentUri, mimeType(file, video), file.getName());
        if (documentUri == null) {
            throw new IOException(LocalizedText.translate("\u65e0\u6cd5\u5728\u6240\u9009\u6587\u4ef6\u5939\u521b\u5efa\u6587\u4ef6", "Could not create a file in the selected folder"));
        }
        try {
            // Mode "w" opens the new document for writing from the start.
            OutputStream openOutputStream = contentResolver.openOutputStream(documentUri, "w");
            if (openOutputStream == null) {
                throw new IOException(LocalizedText.translate("\u65e0\u6cd5\u5199\u5165\u6240\u9009\u6587\u4ef6\u5939", "Could not write to the selected folder"));
            }
            // On success both streams are closed in order, input first; on failure the open stream
            // is handed with the failure to Closeables.closeFinally before the failure is
            // rethrown.
            try {
                FileInputStream inputStream = new FileInputStream(file);
                try {
                    StreamUtils.copy(inputStream, openOutputStream);
                } catch (Throwable th) {
                    Closeables.closeFinally(inputStream, th);
                    throw th;
                }
                inputStream.close();
            } catch (Throwable th) {
                Closeables.closeFinally(openOutputStream, th);
                throw th;
            }
            openOutputStream.close();
        } catch (Exception e) {
            // Remove the partly written document before passing the failure on
            try {
                DocumentsContract.deleteDocument(contentResolver, documentUri);
            } catch (Throwable th) {
                // A failed delete is only reported, so the caller receives the copy error rather
                // than the cleanup error.
                FailureWrapper.report(th);
            }
            throw e;
        }
    }

    /**
     * Inserts a library entry under Movies or Pictures in a fixed app subfolder, marked pending,
     * then copies the file into it and clears the pending flag to publish it; any failure after
     * insertion deletes the entry and rethrows.
     */
    public final void saveToMediaStore(File file, boolean video) throws IOException {
        Uri uri;
        ContentResolver contentResolver = this.activity.getContentResolver();
        if (video) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        String directory = video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES;
        ContentValues contentValues = new ContentValues();
        contentValues.put("_display_name", file.getName());
        contentValues.put("mime_type", mimeType(file, video));
        contentValues.put("relative_path", directory + "/\u6307\u7eb9\u6d4f\u89c8\u5668");
        // is_pending 1 hides the entry from other apps while it is still incomplete.
        contentValues.put("is_pending", 1);
        Uri itemUri = contentResolver.insert(uri, contentValues);
        if (itemUri == null) {
            throw new IOException(LocalizedText.translate("\u65e0\u6cd5\u521b\u5efa\u76f8\u518c\u6587\u4ef6", "Could not create a photo library file"));
        }
        try {
            OutputStream openOutputStream = contentResolver.openOutputStream(itemUri);
            if (openOutputStream == null) {
                throw new IOException(LocalizedText.translate("\u65e0\u6cd5\u5199\u5165\u76f8\u518c\u6587\u4ef6", "Could not write to the photo library file"));
            }
            try {
                FileInputStream inputStream = new FileInputStream(file);
                try {
                    StreamUtils.copy(inputStream, openOutputStream);
                } catch (Throwable th) {
                    Closeables.closeFinally(inputStream, th);
                    throw th;
                }
                inputStream.close();
            } catch (Throwable th) {
                Closeables.closeFinally(openOutputStream, th);
                throw th;
            }
            openOutputStream.close();
            // Publish the entry once its content is complete
            ContentValues contentValues2 = new ContentValues();
            contentValues2.put("is_pending", 0);
            // An update that touches no rows means the entry could not be published, so it counts
            // as a failure and the entry is removed.
            if (contentResolver.update(itemUri, contentValues2, null, null) == 0) {
                throw new IOException(LocalizedText.translate("\u65e0\u6cd5\u5b8c\u6210\u76f8\u518c\u6587\u4ef6\u4fdd\u5b58", "Could not finish saving to the photo library"));
            }
        } catch (Exception e) {
            // Remove the pending entry before passing the failure on
            try {
                contentResolver.delete(itemUri, null, null);
            } catch (Throwable th) {
                FailureWrapper.report(th);
            }
            throw e;
        }
    }
}
