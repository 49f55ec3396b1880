/*
 * Serves a Flutter method channel that gives each browsing profile separate web data, using one of
 * two modes that usesProcessIsolation chooses between. In process mode, LegacyProfileStore ties
 * the whole process to one data directory, so activating a different profile needs a process
 * switch. Otherwise androidx named profiles are used, named by nativeProfileName. The static
 * activeProfileName links channel calls to bindActiveProfile, which applies it to each WebView.
 * Profiles that could not be deleted are listed in SharedPreferences, and the constructor retries
 * them.
 */
package com.valdetec.flutter_inappwebview_android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import androidx.webkit.Profile;
import androidx.webkit.ProfileStore;
import androidx.webkit.WebStorageCompat;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;

import com.valdetec.flutter_inappwebview_android.types.ChannelDelegateImpl;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class WebViewProfileManager extends ChannelDelegateImpl {
	public static final String METHOD_CHANNEL_NAME = "com.vallanex.llq/webview_profile";
	private static final String UTILITY_PROFILE_NAME = "llq_utility";
	private static final String PENDING_DELETIONS = "pending_deletions";
	/**
	 * In multi-profile mode this holds the native name (llq_ plus Base64); in process mode it
	 * holds the raw profile id, which is why the deleteProfile branches compare it differently.
	 */
	private static String activeProfileName;
	private final Context context;
	private final SharedPreferences cleanupPreferences;

	/**
	 * In process mode nothing is set on the WebView; the call only asserts the process binding
	 * when a profile is active or a directory was configured. Otherwise it assigns the active
	 * profile, or the utility profile when none is active.
	 */
	public static void bindActiveProfile(WebView webView) {
		if (usesProcessIsolation()) {
			if (activeProfileName != null || LegacyProfileStore.hasProcessDirectory()) {
				LegacyProfileStore.assertBound();
			}
			return;
		}
		final String profile = activeProfileName == null ? UTILITY_PROFILE_NAME : activeProfileName;
		if (!isSupported()) {
			throw new UnsupportedOperationException("The installed Android System WebView does not support multiple profiles");
		}
		WebViewCompat.setProfile(
				webView,
				profile);
	}

	/**
	 * Used when an in-use profile cannot be deleted: it clears geolocation permissions and
	 * browsing data and marks the profile for deletion at the next launch. The result is answered
	 * from the deletion callback, and immediately when the profile does not exist.
	 */
	private void clearLoadedProfile(String nativeName, MethodChannel.Result result) {
		if (!WebViewFeature.isFeatureSupported("DELETE_BROWSING_DATA")) {
			setPendingDeletion(nativeName, true);
			result.success(true);
			return;
		}
		try {
			final Profile profile = ProfileStore.getInstance().getProfile(nativeName);
			if (profile == null) {
				result.success(true);
				return;
			}
			profile.getGeolocationPermissions().clearAll();
			WebStorageCompat.deleteBrowsingData(
					profile.getWebStorage(),
					() -> {
						setPendingDeletion(nativeName, true);
						result.success(true);
					});
		} catch (RuntimeException error) {
			reportDeleteFailure(nativeName, error, result);
		}
	}

	public static boolean isSupported() {
		// Any LegacyProfileStore initialization error makes both modes unsupported.
		return LegacyProfileStore.getInitializationError() == null && (usesProcessIsolation()
				? Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
				: WebViewFeature.isFeatureSupported(WebViewFeature.MULTI_PROFILE));
	}

	private static String nativeProfileName(String profileId) {
		// URL-safe, unpadded, single-line Base64 keeps the name free of '+', '/', '=' and line
		// breaks; for example, profile id "a" gives "llq_YQ".
		return "llq_" + Base64.encodeToString(profileId.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
	}

	public WebViewProfileManager(InAppWebViewFlutterPlugin plugin) {
		super(new MethodChannel(plugin.messenger, METHOD_CHANNEL_NAME));
		context = plugin.applicationContext;
		cleanupPreferences = context.getSharedPreferences("llq_webview_profile_cleanup", Context.MODE_PRIVATE);
		// Retries only run in multi-profile mode. A failed deletion keeps its pending entry for
		// the next construction.
		if (!usesProcessIsolation() && isSupported()) {
			for (String profileName : pendingDeletions()) {
				try {
					ProfileStore.getInstance().deleteProfile(profileName);
					setPendingDeletion(profileName, false);
				} catch (RuntimeException ignored) {
					// Stays pending and is retried on the next launch.
				}
			}
		}
	}

	private Set<String> pendingDeletions() {
		// Copied because the set returned by getStringSet must not be modified.
		return new HashSet<>(cleanupPreferences.getStringSet(PENDING_DELETIONS, new HashSet<>()));
	}

	private void reportDeleteFailure(String nativeName, RuntimeException error, MethodChannel.Result result) {
		Log.e("WebViewProfileManager", "Failed to clear profile " + nativeName, error);
		result.error(
				"WEBVIEW_PROFILE_DELETE_FAILED",
				"环境网页数据清理失败，请重试",
				error.getMessage());
	}

	private void setPendingDeletion(String nativeName, boolean pending) {
		final Set<String> pendingDeletions = pendingDeletions();
		final boolean changed = pending ? pendingDeletions.add(nativeName) : pendingDeletions.remove(nativeName);
		// Writes only when membership changed; apply() saves asynchronously.
		if (changed) cleanupPreferences.edit().putStringSet(PENDING_DELETIONS, pendingDeletions).apply();
	}

	public static boolean usesProcessIsolation() {
		// True once prepareSwitch has enabled the store, in forced test mode, or on API 28+ when
		// MULTI_PROFILE is unavailable.
		return LegacyProfileStore.isConfigured()
				|| LegacyProfileStore.isForcedForTesting()
				|| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
				&& !WebViewFeature.isFeatureSupported(WebViewFeature.MULTI_PROFILE));
	}

	@Override
	public void dispose() {
		// Clears the shared active profile, so WebViews bound afterwards get the utility profile
		// until a profile is activated again.
		activeProfileName = null;
		super.dispose();
	}

	@Override
	public void onMethodCall(MethodCall call, MethodChannel.Result result) {
		switch (call.method) {
			case "requiresProcessSwitch":
				try {
					final String profileId = call.argument("profileId");
					// An exception from matches, including a stored initialization error, becomes
					// a channel error instead of false.
					result.success(usesProcessIsolation() && !LegacyProfileStore.matches(profileId));
				} catch (Exception error) {
					result.error("WEBVIEW_PROCESS_CONFIGURATION", "独立浏览目录初始化失败，请重新启动应用", error.toString());
				}
				break;
			case "isSupported":
				if (LegacyProfileStore.getInitializationError() != null) {
					result.error(
							"WEBVIEW_PROCESS_CONFIGURATION",
							"独立浏览目录初始化失败，请重新启动应用",
							LegacyProfileStore.getInitializationError());
					break;
				}
				result.success(isSupported());
				break;
			case "usesProcessIsolation":
				result.success(usesProcessIsolation());
				break;
			case "exportCookies":
			case "importCookies":
				final String requestedProfileId = call.argument("profileId");
				if (requestedProfileId == null || requestedProfileId.trim().isEmpty() || !isSupported()) {
					result.error("COOKIE_PROFILE_INVALID", "无法访问所选环境的 Cookie", null);
					break;
				}
				// Importing into a profile cancels its pending deletion, so the imported data is
				// not wiped at the next launch.
				if (call.method.equals("importCookies") && !usesProcessIsolation())
					setPendingDeletion(nativeProfileName(requestedProfileId), false);
				ProfileCookieTransfer.handle(
						context,
						requestedProfileId,
						nativeProfileName(requestedProfileId),
						call,
						result);
				break;
			case "deleteProfile":
				final String profileId = call.argument("profileId");
				// Runs before the mode and id checks, so it happens even when the deletion then
				// fails.
				ProfileCookieTransfer.removePending(context, profileId);
				if (usesProcessIsolation()) {
					try {
						if (profileId == null || profileId.trim().isEmpty()) {
							throw new IllegalArgumentException();
						}
						LegacyProfileStore.deleteProfile(profileId);
						// The raw id is compared here because process mode stores raw ids in
						// activeProfileName.
						if (profileId.equals(activeProfileName)) {
							activeProfileName = null;
						}
						result.success(true);
					} catch (Exception error) {
						result.error("WEBVIEW_PROFILE_DELETE_FAILED", "环境网页数据清理失败，请重试", error.toString());
					}
					break;
				}
				if (!isSupported()) {
					result.error("WEBVIEW_PROFILE_UNAVAILABLE", "当前 Android System WebView 不支持环境独立存储，请更新系统 WebView", null);
					break;
				}
				if (profileId == null || profileId.trim().isEmpty()) {
					result.error("WEBVIEW_PROFILE_INVALID", "环境标识不能为空", null);
					break;
				}
				final String nativeName = nativeProfileName(profileId);
				// Here the native name is compared, matching what activateProfile stores in this
				// mode.
				if (nativeName.equals(activeProfileName)) {
					activeProfileName = null;
				}
				if (!WebViewFeature.isFeatureSupported(WebViewFeature.MULTI_PROFILE)) {
					setPendingDeletion(nativeName, true);
					result.success(true);
					break;
				}
				try {
					ProfileStore.getInstance().deleteProfile(nativeName);
					setPendingDeletion(nativeName, false);
					result.success(true);
				} catch (IllegalStateException profileInUse) {
					// The profile is still in use; clear its data instead of deleting it.
					clearLoadedProfile(nativeName, result);
				} catch (RuntimeException error) {
					reportDeleteFailure(nativeName, error, result);
				}
				break;
			case "deactivateProfile":
				activeProfileName = null;
				result.success(true);
				break;
			case "activateProfile":
				final String target = call.argument("profileId");
				if (target == null || target.trim().isEmpty()) {
					result.error("WEBVIEW_PROFILE_INVALID", "环境标识不能为空", null);
					break;
				}
				// In process mode a profile only activates in a process already bound to it;
				// otherwise the caller is told to switch processes. On success the result is
				// passed to applyPending instead of being answered here.
				if (usesProcessIsolation()) {
					try {
						if (!LegacyProfileStore.matches(target)) {
							result.error("WEBVIEW_PROCESS_SWITCH_REQUIRED", "需要切换独立浏览进程", null);
							break;
						}
						activeProfileName = target;
						ProfileCookieTransfer.applyPending(context, target, result);
					} catch (Exception error) {
						result.error("WEBVIEW_PROCESS_CONFIGURATION", "独立浏览目录初始化失败", error.toString());
					}
					break;
				}
				// Stored as the native name for bindActiveProfile, and its pending deletion is
				// cancelled.
				activeProfileName = nativeProfileName(target);
				// An activated profile must not be deleted on the next launch.
				setPendingDeletion(activeProfileName, false);
				result.success(true);
				break;
			default:
				result.notImplemented();
		}
	}
}
