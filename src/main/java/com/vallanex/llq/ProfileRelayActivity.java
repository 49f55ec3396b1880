/*
 * Shows a themed "switching profiles" screen while a profile switch passes between processes. It
 * takes a source binder and token from its intent, registers a death watcher on the binder and
 * sends it a one-way call. It also schedules a ProfileSwitchCheck 15 seconds later.
 * openMainActivity starts MainActivity in a fresh task with the token as profileHandoff, at most
 * once, and onDestroy cancels the timer and the death link.
 */
package com.vallanex.llq;

import app.bridge.ProcessDeathWatcher;
import app.bridge.ProfileSwitchCheck;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.Gravity;
import android.widget.TextView;

import app.core.LocalizedText;

import kotlin.text.StringsKt;

public final class ProfileRelayActivity extends Activity {
	/**
	 * Main-thread handler for the timeout check; onDestroy clears all of its callbacks.
	 */
	public final Handler mainHandler = new Handler(Looper.getMainLooper());
	public int backgroundColor;
	public int textColor = Color.BLACK;
	public final ProcessDeathWatcher deathRecipient = new ProcessDeathWatcher(this);

	/**
	 * Set by the first openMainActivity call, so later calls do nothing.
	 */
	public boolean launched;
	/**
	 * Kept so onDestroy can unlink the death watcher.
	 */
	public IBinder sourceBinder;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String appearanceMode = getSharedPreferences("appearance", MODE_PRIVATE)
				.getString("mode", "system");
		final boolean systemDark = (getResources().getConfiguration().uiMode
				& android.content.res.Configuration.UI_MODE_NIGHT_MASK)
				== android.content.res.Configuration.UI_MODE_NIGHT_YES;
		// The darkMode extra wins. Without it, a stored "dark" gives dark, "light" gives light,
		// and any other value follows the system night mode.
		final boolean darkMode = getIntent().getBooleanExtra(
				"darkMode",
				"dark".equals(appearanceMode) || (!"light".equals(appearanceMode) && systemDark));
		backgroundColor = getColor(darkMode
				? R.color.native_launch_background_dark
				: R.color.native_launch_background);
		// Both colors are set before showStatusText, which reads them.
		textColor = darkMode ? Color.WHITE : Color.rgb(26, 27, 40);
		getWindow().setBackgroundDrawable(new ColorDrawable(backgroundColor));
		getWindow().getDecorView().setBackgroundColor(backgroundColor);
		showStatusText(LocalizedText.translate("正在切换浏览环境…", "Switching browsing profiles…"));
		final Bundle extras = getIntent().getExtras();
		final IBinder source = extras == null ? null : extras.getBinder("source");
		final String token = getIntent().getStringExtra("token");
		// Finishes without doing anything when no source binder or token arrived, or when
		// StringsKt.isBlank(token) returns true.
		if (source == null || token == null || StringsKt.isBlank(token)) {
			finish();
			return;
		}
		sourceBinder = source;
		try {
			// The watcher is linked before the call, so the source dying at any later point is
			// reported.
			source.linkToDeath(deathRecipient, 0);
			final Parcel data = Parcel.obtain();
			try {
				data.writeInterfaceToken("com.vallanex.llq.profile_relay");
				// One-way call: notifies the source without waiting for a reply.
				source.transact(1, data, null, Binder.FLAG_ONEWAY);
			} finally {
				data.recycle();
			}
		} catch (RemoteException ignored) {
			// A RemoteException from linking or the call goes straight to MainActivity. The
			// timeout still gets scheduled, but launched and isFinishing make its later
			// openMainActivity call do nothing.
			openMainActivity();
		}
		mainHandler.postDelayed(new ProfileSwitchCheck(this, KIND_SWITCH_TIMEOUT), 15000L);
	}

	private static final int KIND_SWITCH_TIMEOUT = 0;

	public final void openMainActivity() {
		if (launched || isFinishing()) {
			return;
		}
		launched = true;
		final Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("profileHandoff", getIntent().getStringExtra("token"));
		// NEW_TASK with CLEAR_TASK replaces any existing task, so MainActivity starts fresh with
		// the handoff token.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	public final void showStatusText(String message) {
		// Each call builds a new TextView and replaces the whole content view.
		final TextView status = new TextView(this);
		status.setText(message);
		status.setTextSize(17f);
		status.setGravity(Gravity.CENTER);
		status.setTextColor(textColor);
		status.setBackgroundColor(backgroundColor);
		setContentView(status);
	}

	@Override
	public final void onDestroy() {
		// Removing every callback stops the pending timeout check from running after the activity
		// is gone.
		mainHandler.removeCallbacksAndMessages(null);
		try {
			final IBinder source = sourceBinder;
			if (source != null) {
				source.unlinkToDeath(deathRecipient, 0);
			}
		} catch (Exception ignored) {}
		super.onDestroy();
	}

}
