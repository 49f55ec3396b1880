/*
 * Turns a button click into a named choice for the flow listener and then closes the dialog: kind
 * 0 sends "never" and any other kind sends "continue".
 */
package app.bridge;

import android.app.Dialog;
import android.view.View;

import dialogs.DialogFlowListener;

public final class DialogClickListener implements View.OnClickListener {
    public final int kind;
    public final DialogFlowListener callback;
    public final Dialog dialog;

    public DialogClickListener(DialogFlowListener callback, Dialog dialog, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Dialog dialog = this.dialog;
        DialogFlowListener callback = this.callback;
        switch (this.kind) {
            case 0:
                // The choice is delivered before dismiss(), so the listener sees it ahead of
                // anything the dismissal triggers.
                callback.onChoice("never");
                dialog.dismiss();
                return;
            default:
                callback.onChoice("continue");
                dialog.dismiss();
                return;
        }
    }
}
