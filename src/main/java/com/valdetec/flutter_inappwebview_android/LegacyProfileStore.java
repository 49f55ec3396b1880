/*
 * Keeps one JSON record in an AtomicFile that maps profile ids to WebView data-directory suffixes.
 * The record also holds the selected profile, an enabled flag, a list of retired suffixes and a
 * one-shot handoff. initialize must run first, because every read, write and cleanup uses the
 * context it stores. At startup it binds the process to the selected profile's suffix through
 * WebView.setDataDirectorySuffix and prunes retired directories. prepareSwitch records the next
 * profile and a handoff token for the process started afterwards, consumeHandoff takes that token
 * once, and matches checks whether this process's startup binding still fits the current record.
 */
package com.valdetec.flutter_inappwebview_android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.AtomicFile;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LegacyProfileStore {
	private static Context context;
	private static boolean enabled;
	private static boolean forceForTesting;
	/**
	 * Text of whatever initialize caught; nothing here clears it again, and while it is set
	 * matches and prepareSwitch throw it as an IllegalStateException.
	 */
	private static String initializationError;
	/**
	 * Profile and suffix bound at initialize; empty means no dedicated directory, and
	 * prepareSwitch does not change them, so they describe the process as it started.
	 */
	private static String processProfile = "";
	private static String processSuffix = "";

	/**
	 * Any exception from matches, including its own IllegalStateException thrown inside the try,
	 * is caught and rethrown wrapped, so callers only ever see IllegalStateException.
	 */
	public synchronized static void assertBound() {
		try {
			if (!matches(processProfile)) throw new IllegalStateException("独立浏览进程尚未就绪");
		} catch (Exception error) {
			throw new IllegalStateException("独立浏览进程尚未就绪", error);
		}
	}

	/**
	 * For each retired suffix it deletes app_webview_<suffix> under the app data directory and
	 * WebView_<suffix> under the cache directory, then writes back only the suffixes it could not
	 * remove.
	 */
	private static void cleanupRetired(JSONObject root) throws IOException, JSONException {
		final JSONArray retired = root.optJSONArray("retired");
		if (retired == null) return;
		final JSONArray remaining = new JSONArray();
		for (int i = 0; i < retired.length(); i++) {
			final String suffix = retired.getString(i);
			// A malformed entry aborts the whole pass before the write, so the stored list is left
			// as it was.
			if (!validSuffix(suffix)) throw new IllegalStateException("Invalid retired directory");
			// The suffix this process is running on is kept, because its directory is in use.
			if (suffix.equals(processSuffix)) {
				remaining.put(suffix);
				continue;
			}
			// Parents are canonicalised so that deleteTree's prefix check compares canonical paths
			// on both sides.
			final File appData = new File(context.getApplicationInfo().dataDir).getCanonicalFile();
			final File data = new File(appData, "app_webview_" + suffix);
			final File cacheRoot = context.getCacheDir().getCanonicalFile();
			final File cache = new File(cacheRoot, "WebView_" + suffix);
			try {
				deleteTree(data, appData);
				deleteTree(cache, cacheRoot);
			} catch (Exception ignored) {
				// If the data directory fails, the cache is not tried; the suffix stays retired
				// and is tried again on a later pass.
				remaining.put(suffix);
			}
		}
		root.put("retired", remaining);
		write(root);
	}

	/**
	 * The handoff is removed and written back before any check, so each token works at most once
	 * and a failed check also discards it.
	 */
	public synchronized static JSONObject consumeHandoff(String token) throws IOException, JSONException {
		final JSONObject root = read();
		final JSONObject handoff = root.optJSONObject("handoff");
		if (handoff == null) return null;
		root.remove("handoff");
		write(root);
		if (token == null || !token.equals(handoff.optString("token"))) return null;
		final long age = System.currentTimeMillis() - handoff.optLong("createdAt");
		// Accepts ages from 0 to 60000 ms; for example, createdAt 1000 and a clock of 61001 give
		// an age of 60001 and return null. A negative age, from a clock set back, is also
		// rejected.
		if (age < 0 || age > 60_000L || !matches(handoff.optString("profileId"))) return null;
		return handoff;
	}

	/**
	 * Returns the directory name without a parent path, null when the profile has no suffix, and
	 * throws when the stored suffix is malformed.
	 */
	public synchronized static String cookieDirectory(String profileId) throws IOException, JSONException {
		final JSONObject profiles = read().optJSONObject("profiles");
		final String suffix = profiles == null ? "" : profiles.optString(profileId);
		if (suffix.isEmpty()) return null;
		if (!validSuffix(suffix)) throw new SecurityException("Invalid profile directory");
		return "app_webview_" + suffix;
	}

	/**
	 * The suffix is moved to retired and persisted before anything is deleted, so directories left
	 * behind by a crash are still listed for the cleanup at the next initialize.
	 */
	public synchronized static void deleteProfile(String profileId) throws IOException, JSONException {
		final JSONObject root = read();
		final JSONObject profiles = root.optJSONObject("profiles");
		if (profiles == null) return;
		final String suffix = profiles.optString(profileId);
		if (suffix.isEmpty()) return;
		final JSONArray retired = root.optJSONArray("retired");
		final JSONArray nextRetired = retired == null ? new JSONArray() : retired;
		nextRetired.put(suffix);
		profiles.remove(profileId);
		root.put("retired", nextRetired);
		write(root);
		cleanupRetired(root);
	}

	/**
	 * Refuses any path whose canonical form differs from its absolute form, such as a symlink or
	 * one with ".." segments, or that is not strictly inside parent. The recursion repeats the
	 * check for each child, so a symlinked child throws instead of being followed.
	 */
	private static void deleteTree(File target, File parent) throws IOException {
		final File canonical = target.getCanonicalFile();
		// Appending the separator means that, with parent /data/x, only paths starting /data/x/
		// pass, so neither /data/x itself nor a sibling such as /data/xy does.
		if (!canonical.equals(target.getAbsoluteFile()) || !canonical.getPath().startsWith(parent.getPath() + File.separator)) {
			throw new SecurityException("Directory outside app storage");
		}
		if (!target.exists()) return;
		final File[] children = target.listFiles();
		if (children != null) for (File child : children) deleteTree(child, parent);
		if (!target.delete()) throw new IOException("Could not delete retired WebView data");
	}

	private static AtomicFile file() {
		// Files in the no-backup directory are excluded from automatic backup, so the record and
		// its suffixes stay on this device.
		return new AtomicFile(new File(context.getNoBackupFilesDir(), "webview-process-profiles.json"));
	}

	public static String getInitializationError() {
		return initializationError;
	}

	public static boolean hasProcessDirectory() {
		// Becomes true once initialize finds a suffix for the selected profile, and stays true
		// even if initialize then records an error.
		return !processSuffix.isEmpty();
	}

	public synchronized static void initialize(Context applicationContext) {
		context = applicationContext;
		// Forced mode needs both a debuggable build and a marker file in the no-backup directory.
		forceForTesting = (applicationContext.getApplicationInfo().flags
				& ApplicationInfo.FLAG_DEBUGGABLE) != 0
				&& new File(applicationContext.getNoBackupFilesDir(), "force-legacy-webview").exists();
		try {
			final JSONObject root = read();
			enabled = root.optBoolean("enabled");
			processProfile = root.optString("selectedProfile");
			final JSONObject profiles = root.optJSONObject("profiles");
			if (!processProfile.isEmpty() && profiles != null) processSuffix = profiles.optString(processProfile);
			// A selected profile with no mapped suffix is dropped, so the process counts as
			// unbound.
			if (!processProfile.isEmpty() && processSuffix.isEmpty()) processProfile = "";
			if (!processSuffix.isEmpty()) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || !validSuffix(processSuffix)) {
					throw new IllegalStateException("当前系统无法配置独立浏览目录");
				}
				// WebView only accepts this before the process creates its first WebView, so
				// initialize has to run before that.
				WebView.setDataDirectorySuffix(processSuffix);
			}
			// Runs after processSuffix is known, so the directory this process is using is
			// skipped.
			cleanupRetired(root);
		} catch (Exception error) {
			// Errors are stored rather than thrown, and the process keeps running. The store then
			// reports failure through matches, prepareSwitch and getInitializationError.
			initializationError = error.toString();
		}
	}

	public static boolean isConfigured() {
		return enabled;
	}

	public static boolean isForcedForTesting() {
		return forceForTesting;
	}

	/**
	 * Rereads the record on each call. If profile A was bound at startup and deleteProfile(A) has
	 * since removed its mapping, optString returns "" and this returns false, even though the
	 * process still uses the old directory.
	 */
	public synchronized static boolean matches(String profileId) throws IOException, JSONException {
		if (initializationError != null) throw new IllegalStateException(initializationError);
		final JSONObject profiles = read().optJSONObject("profiles");
		return !processSuffix.isEmpty() && processProfile.equals(profileId)
				&& profiles != null && processSuffix.equals(profiles.optString(profileId));
	}

	/**
	 * Reuses the profile's existing suffix or creates one, and sets enabled, which nothing here
	 * clears again. It then stores a fresh handoff token. The new selection only takes effect when
	 * a process runs initialize.
	 */
	public synchronized static String prepareSwitch(String profileId, String target, boolean newWindow,
			String incognitoReturnProfileId, boolean showEnvironmentInfo,
			String launchTabId, String selectedTabId) throws IOException, JSONException {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || profileId.trim().isEmpty()) {
			throw new IllegalArgumentException("当前系统无法切换独立浏览目录");
		}
		if (initializationError != null) throw new IllegalStateException(initializationError);
		final JSONObject root = read();
		final JSONObject profiles = root.optJSONObject("profiles") == null ? new JSONObject() : root.optJSONObject("profiles");
		if (profiles.optString(profileId).isEmpty()) {
			// UUID.toString is 36 lowercase characters, and dropping its 4 dashes leaves exactly
			// the 32 hex digits that validSuffix expects.
			profiles.put(profileId, "llq_compat_" + UUID.randomUUID().toString().replace("-", ""));
		}
		root.put("profiles", profiles);
		root.put("enabled", true);
		root.put("selectedProfile", profileId);
		final String token = UUID.randomUUID().toString();
		root.put("handoff", new JSONObject().put("token", token).put("profileId", profileId)
				.put("target", target).put("newWindow", newWindow)
				.put("showEnvironmentInfo", showEnvironmentInfo)
				.put("launchTabId", launchTabId).put("selectedTabId", selectedTabId)
				.put("incognitoReturnProfileId", incognitoReturnProfileId)
				.put("createdAt", System.currentTimeMillis()));
		write(root);
		return token;
	}

	private static JSONObject read() throws IOException, JSONException {
		final File base = file().getBaseFile();
		// A leftover .bak also counts as existing data, which AtomicFile.readFully then reads.
		if (!base.exists() && !new File(base.getPath() + ".bak").exists()) return new JSONObject();
		return new JSONObject(new String(file().readFully(), StandardCharsets.UTF_8));
	}

	private static boolean validSuffix(String suffix) {
		return suffix.matches("llq_compat_[a-f0-9]{32}");
	}

	private static void write(JSONObject root) throws IOException {
		final AtomicFile store = file();
		final FileOutputStream output = store.startWrite();
		try {
			output.write(root.toString().getBytes(StandardCharsets.UTF_8));
			store.finishWrite(output);
		} catch (Exception error) {
			// failWrite discards the partial new file, so the previous record stays in place
			// before the error is rethrown.
			store.failWrite(output);
			throw error;
		}
	}
}
