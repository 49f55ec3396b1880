/*
 * Finishes a save by releasing the MediaSaver's pending slot and sending one reply built from the
 * shared counter and error that the copying work filled in.
 */
package app.bridge;

import android.net.Uri;

import app.core.LocalizedText;
import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.Ref;

public final class SaveTask implements Runnable {
    public final MediaSaver mediaSaver;
    public final Ref.IntRef savedCount;
    public final Ref.ObjectRef error;
    public final SaveRequest request;
    public final Uri uri;

    public SaveTask(MediaSaver mediaSaver, Ref.IntRef savedCount, Ref.ObjectRef error, SaveRequest request, Uri uri) {
        this.mediaSaver = mediaSaver;
        this.savedCount = savedCount;
        this.error = error;
        this.request = request;
        this.uri = uri;
    }

    @Override
    public final void run() {
        // Cleared before replying, so a save call made in response to the reply is not refused as
        // busy.
        this.mediaSaver.pendingRequest = null;
        int savedCount = this.savedCount.element;
        SaveRequest request = this.request;
        // An error becomes save_failed only when nothing was saved: with 2 of 3 files saved and
        // one failure, the reply is success with saved 2.
        if (savedCount == 0) {
            Object exception = this.error.element;
            if (exception != null) {
                MethodChannel.Result result = request.result;
                String message = ((Exception) exception).getMessage();
                result.error("save_failed", message == null
                        ? LocalizedText.translate("\u4fdd\u5b58\u5931\u8d25", "Could not save") : message, null);
                return;
            }
        }
        // toGallery is true exactly when no folder uri was passed in.
        request.result.success(MediaSaver.resultMap(savedCount, uri == null, false));
    }
}
