/*
 * Runs one of three background jobs chosen by kind, each posting its outcome back to the UI
 * thread. Kind 5 copies picked content URIs into a cache folder and returns their paths, kind 6
 * saves listed files through a MediaSaver and reports a count and the last error, and kind 7 reads
 * the next chunk of an HTTP session's response body. first, second and third are cast per kind,
 * and any other kind does nothing. The copy and save loops go on past a failing item.
 */
package app.emoji;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;

import app.bridge.ErrorRunnable;
import app.bridge.HttpSessions;
import app.bridge.MediaSaver;
import app.bridge.SaveRequest;
import app.bridge.SaveTask;
import app.bridge.SessionEntry;
import app.bridge.SuccessRunnable;
import app.callbacks.ResultPoster;
import app.core.Closeables;
import app.core.LocalizedText;
import app.core.StreamUtils;

import com.vallanex.llq.MainActivity;

import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** A runnable whose work is selected by {@code kind}. */
public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public DispatchTask(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 5: {
                final MainActivity target = (MainActivity) first;
                final File parentDir = new File(target.getCacheDir(), "picked_images");
                if (!parentDir.exists()) {
                    parentDir.mkdirs();
                }
                ArrayList<String> paths = new ArrayList<>();

                for (Uri item : (ArrayList<Uri>) second) {
                    try {
                        final File targetFile = new File(parentDir, target.buildUriFileName(item));
                        // A non-empty file already under that name is reused without copying; a
                        // missing or empty one is written again.
                        if (!(targetFile.exists() && targetFile.length() != 0L)) {
                            final InputStream stream = target.getContentResolver().openInputStream(item);
                            // A null stream from the resolver skips the item, so its path is not
                            // returned.
                            if (stream == null) {
                                continue;
                            }

                            try {
                                final FileOutputStream out = new FileOutputStream(targetFile);
                                try {
                                    StreamUtils.copy(stream, out);
                                } catch (Throwable copyError) {
                                    Closeables.closeFinally(out, copyError);
                                    throw copyError;
                                }
                                out.close();
                            } catch (Throwable writeError) {
                                Closeables.closeFinally(stream, writeError);
                                throw writeError;
                            }

                            stream.close();
                        }

                        String absolutePath = targetFile.getAbsolutePath();
                        Intrinsics.checkNotNullExpressionValue(absolutePath, "getAbsolutePath(...)");
                        paths.add(absolutePath);
                    } catch (Exception ignored) {
                        // Items that cannot be copied are left out.
                    }
                }

                // paths holds only items that ended up with a file, in input order.
                target.runOnUiThread(new ResultPoster((MethodChannel.Result) third, 4, paths));
                return;
            }

            case 6: {
                final Ref.IntRef savedCount = new Ref.IntRef();
                final Ref.ObjectRef lastError = new Ref.ObjectRef();
                final SaveRequest request = (SaveRequest) first;
                final Uri treeUri = (Uri) second;
                final MediaSaver saver = (MediaSaver) third;

                // A failing file does not stop the loop. Only the last error is kept, and
                // savedCount.element counts the saved files.
                for (Object entry : request.paths) {
                    String pathStr = (String) entry;
                    try {
                        final File file = new File(pathStr);
                        if (!file.isFile()) {
                            // The message goes to LocalizedText.translate with an English
                            // alternative; the throw is caught below and only recorded.
                            throw new IOException(LocalizedText.translate("\u6587\u4ef6\u5df2\u4e0d\u5b58\u5728\uff1a" + file.getName(), "The file no longer exists: " + file.getName()));
                        }

                        // From API level Q with no tree URI, files go to MediaStore; with a tree
                        // URI they go into that tree. Before Q without a tree URI, every existing
                        // file fails with IllegalArgumentException, so savedCount stays 0.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && treeUri == null) {
                            saver.saveToMediaStore(file, request.video);
                        } else {
                            if (treeUri == null) {
                                throw new IllegalArgumentException("Required value was null.");
                            }
                            saver.saveToTree(file, request.video, treeUri);
                        }

                        ++savedCount.element;
                    } catch (Exception ex) {
                        lastError.element = ex;
                    }
                }

                // SaveTask gets the refs after the loop and sees the final values. For example,
                // three paths with the second missing give savedCount 2 and lastError the
                // IOException for that file.
                saver.activity.runOnUiThread(new SaveTask(saver, savedCount, lastError, request, treeUri));
                return;
            }

            case 7: {
                final String sessionId = (String) first;
                Activity target = (MainActivity) second;
                MethodChannel.Result result = (MethodChannel.Result) third;

                try {
                    // A session id absent from HttpSessions.sessions is reported as a cancelled
                    // download.
                    SessionEntry entry = HttpSessions.sessions.get(sessionId);
                    if (entry == null) {
                        throw new IllegalStateException("Download cancelled");
                    }

                    Response response = entry.response;
                    if (response != null) {
                        ResponseBody body = response.body();
                        if (body != null) {
                            byte[] buffer = new byte[65536];
                            // One read returns at most 65536 bytes and may return fewer; copyOf
                            // trims the chunk, so 1200 bytes read give a 1200-byte array.
                            int read = body.source().inputStream().read(buffer);
                            byte[] data = null;
                            if (read >= 0) {
                                data = Arrays.copyOf(buffer, read);
                                Intrinsics.checkNotNullExpressionValue(data, "copyOf(...)");
                            }

                            // At end of stream (read is -1) the session is closed and success is
                            // still posted, with null data.
                            if (read < 0) {
                                HttpSessions.closeSession(sessionId);
                            }

                            target.runOnUiThread(new SuccessRunnable(result, data, 1));
                            return;
                        }
                    }
                    throw new IllegalStateException("Missing response body");
                } catch (Exception e) {
                    HttpSessions.closeSession(sessionId);
                    target.runOnUiThread(new ErrorRunnable(result, e, 0));
                }
                return;
            }
        }
    }
}
