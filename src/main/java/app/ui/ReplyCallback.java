package app.ui;

import dialogs.DialogFlowListener;

import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.Ref;

/**
 * Answers the Dart call with the first choice the dialog reports; the flag keeps later reports,
 * such as the dismissal after a button, from answering again.
 */
public final class ReplyCallback implements DialogFlowListener {
    public final Ref.BooleanRef answered;
    public final MethodChannel.Result result;

    public ReplyCallback(Ref.BooleanRef answered, int kind, MethodChannel.Result result) {
        this.answered = answered;
        this.result = result;
    }

    @Override
    public final void onChoice(String choice) {
        if (answered.element) {
            return;
        }
        answered.element = true;
        result.success(choice);
    }
}
