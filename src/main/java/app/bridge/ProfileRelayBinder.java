/*
 * Answers a single binder transaction, code 1, by scheduling this process to end 2.5 seconds
 * later. It does so only for a caller running under this app's uid, and only while the activity's
 * profile switch is under way.
 */
package app.bridge;

import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.vallanex.llq.MainActivity;

public final class ProfileRelayBinder extends Binder {
    public final MainActivity activity;

    public ProfileRelayBinder(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Any other code gets the default Binder handling.
        if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        }
        // Throws if the caller did not write this interface token first.
        data.enforceInterface("com.vallanex.llq.profile_relay");
        // Only a caller from this app may ask the ready process to end itself
        if (Binder.getCallingUid() != android.os.Process.myUid() || !this.activity.profileSwitchInProgress) {
            return false;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new AppRunnable(0), 2500L);
        return true;
    }
}
