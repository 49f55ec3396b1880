/*
 * Reacts to the death of a watched binder by posting a ProfileSwitchCheck of kind 1 to the
 * activity's mainHandler, which then opens the main activity.
 */
package app.bridge;

import android.os.IBinder;

import com.vallanex.llq.ProfileRelayActivity;

public final class ProcessDeathWatcher implements IBinder.DeathRecipient {
    public final ProfileRelayActivity activity;

    public ProcessDeathWatcher(ProfileRelayActivity profileRelayActivity) {
        this.activity = profileRelayActivity;
    }

    @Override // android.os.IBinder.DeathRecipient
    public final void binderDied() {
        ProfileRelayActivity profileRelayActivity = this.activity;
        profileRelayActivity.mainHandler.post(new ProfileSwitchCheck(profileRelayActivity, 1));
    }
}
