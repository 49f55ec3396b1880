package app.bridge;

import android.content.DialogInterface;

import com.vallanex.llq.MainActivity;

import dialogs.DialogFlowListener;

import java.util.Set;

/**
 * Cancelling counts as "later"; a cancelled dialog is also dismissed, so an attached dismiss
 * listener reports again.
 */
public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final DialogFlowListener callback;

    public DialogCancelListener(DialogFlowListener callback) {
        this.callback = callback;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        Set mimeTypes = MainActivity.allowedMimeTypes;
        this.callback.onChoice("later");
    }
}
