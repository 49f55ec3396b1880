package app.bridge;

import android.net.Uri;

import app.core.LocalizedText;
import channel.MethodResult;
import refs.ErrorHolder;
import refs.StatusHolder;

/**
 * Finishes one save request and answers its result exactly once.
 */
public final class SaveTask implements Runnable {
    public final MediaSaver mediaSaver;
    public final StatusHolder status;
    public final ErrorHolder error;
    public final SaveRequest request;
    public final Uri uri;

    public SaveTask(MediaSaver mediaSaver, StatusHolder status, ErrorHolder error, SaveRequest request, Uri uri) {
        this.mediaSaver = mediaSaver;
        this.status = status;
        this.error = error;
        this.request = request;
        this.uri = uri;
    }

    @Override
    public final void run() {
        // Cleared first so a new save is accepted even if answering the result throws.
        this.mediaSaver.pendingRequest = null;
        int code = this.status.value;
        SaveRequest request = this.request;
        // An error only counts when nothing was saved; a nonzero count reports success even if a
        // later file failed.
        if (code == 0) {
            Object exception = this.error.value;
            if (exception != null) {
                MethodResult result = request.result;
                String message = ((Exception) exception).getMessage();
                result.error("save_failed", message == null
                        ? LocalizedText.translate("\u4fdd\u5b58\u5931\u8d25", "Could not save") : message, null);
                return;
            }
        }
        // toGallery is true when no tree uri was chosen, meaning the MediaStore path was used.
        request.result.success(MediaSaver.resultMap(code, uri == null, false));
    }
}
