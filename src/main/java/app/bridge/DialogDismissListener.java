/*
 * Reports any dismissal of a dialog to the flow listener as the choice "later", however the dialog
 * was closed.
 */
package app.bridge;

import android.content.DialogInterface;

import dialogs.DialogFlowListener;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final DialogFlowListener callback;

    public DialogDismissListener(DialogFlowListener callback) {
        this.callback = callback;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.callback.onChoice("later");
    }
}
