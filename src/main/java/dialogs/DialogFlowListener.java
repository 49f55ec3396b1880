package dialogs;

/**
 * Receives the choice made in a dialog: "never", "continue" or "later".
 */
public interface DialogFlowListener {
    void onChoice(String choice);
}
