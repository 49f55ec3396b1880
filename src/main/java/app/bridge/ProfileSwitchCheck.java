/*
 * Runs one of two follow-ups on a ProfileRelayActivity, chosen by kind.
 */
package app.bridge;

import com.vallanex.llq.ProfileRelayActivity;

import app.core.LocalizedText;

public final class ProfileSwitchCheck implements Runnable {
    public final int kind;
    public final ProfileRelayActivity activity;

    public ProfileSwitchCheck(ProfileRelayActivity profileRelayActivity, int kind) {
        this.kind = kind;
        this.activity = profileRelayActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            // Kind 0 shows the retry message only while the activity's launched flag is false.
            case 0:
                if (!this.activity.launched) {
                    this.activity.showStatusText(LocalizedText.translate("环境切换未完成，请返回后重试", "The profile switch did not finish. Go back and try again."));
                }
                break;
            // Any kind other than 0, such as the 1 posted by ProcessDeathWatcher, opens the main
            // activity.
            default:
                this.activity.openMainActivity();
                break;
        }
    }
}
