package app.bridge;

import android.content.DialogInterface;

import com.vallanex.llq.MainActivity;

import dialogs.DialogFlowListener;

import java.util.Set;

/**
 * Every dismissal reports "later", including those that follow a button choice or a cancel.
 */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final DialogFlowListener callback;

    public DialogDismissListener(DialogFlowListener callback) {
        this.callback = callback;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        Set mimeTypes = MainActivity.allowedMimeTypes;
        this.callback.onChoice("later");
    }
}
