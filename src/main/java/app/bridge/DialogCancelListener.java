package app.bridge;

import android.content.DialogInterface;

import dialogs.DialogFlowListener;

/**
 * Reports a cancelled dialog, for example one closed with the back key, to the flow listener as
 * the choice "later".
 */
public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final DialogFlowListener callback;

    public DialogCancelListener(DialogFlowListener callback) {
        this.callback = callback;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.callback.onChoice("later");
    }
}
