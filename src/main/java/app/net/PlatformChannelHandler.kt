/*
 * Answers the activity's platform method calls, one handler per channel: the constructor's
 * selector fixes which top-level branch of onMethodCall runs, and each branch then switches on the
 * method name, answering unknown names with notImplemented. Most branches reply on the calling
 * thread, while lookups, downloads, gallery saves, image picking and credential derivation pass
 * result to a task, executor, thread or stored field that replies later. State shared across
 * channels lives on MainActivity (pendingFlag, resumed, pendingFileResult, mediaPlayer,
 * pendingIntent, flutterReady). So call order matters: setPrivacyConsent on the selector 2 channel
 * must set pendingFlag before restart on the selector 0 channel can pass its check.
 */
package app.net

import app.channel.BackgroundTask
import app.tasks.AsyncRunnable
import app.util.NumberUtils
import com.vallanex.llq.DownloadForegroundService
import com.vallanex.llq.MainActivity
import com.vallanex.llq.ProfileRelayActivity
import com.vallanex.llq.R
import com.valdetec.flutter_inappwebview_android.LegacyProfileStore
import com.valdetec.flutter_inappwebview_android.WebViewProfileManager
import r4.m_2
import r4.n_2
import r4.o_2

import android.app.Dialog
import android.app.UiModeManager
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.MimeTypeMap
import android.widget.TextView

import androidx.core.content.FileProvider

import java.io.File
import java.net.URLConnection
import java.util.Locale
import java.util.concurrent.RejectedExecutionException

/**
 * Serves the activity's method channels; [selector] picks which channel this instance handles.
 */
class PlatformChannelHandler(
    @JvmField val activity: MainActivity,
    @JvmField val selector: Int
) : n_2 {
    /**
     * The branch depends on selector, not on the method name, so the same method name only has
     * meaning on its own channel. Each branch either answers result before returning or hands
     * result to another object that answers later.
     */
    override fun onMethodCall(call: m_2, result: o_2) {
        when (selector) {
            // Selector 0 switches browsing profiles. Any exception inside, including the
            // IllegalStateException thrown by a failed check, becomes one PROFILE_PROCESS_HANDOFF
            // error whose details hold the exception's toString.
            0 -> {
                try {
                    when (call.a) {
                        "restart" -> {
                            // Preconditions: pendingFlag (privacy consent, set by
                            // setPrivacyConsent) must be true and WebViewProfileManager must
                            // report process isolation; otherwise check throws and the caller gets
                            // the handoff error.
                            check(activity.pendingFlag && WebViewProfileManager.usesProcessIsolation())
                            // resumed guards against a second restart while one is underway: it is
                            // set just before launching and cleared only if the launch fails.
                            check(!activity.resumed)
                            // Missing arguments become empty strings, so prepareSwitch always
                            // receives non-null strings. newWindow is true only when the argument
                            // is exactly the boolean true; null or any other value means false.
                            val profileId = call.a<String>("profileId") ?: ""
                            val target = call.a<String>("target") ?: ""
                            val newWindow = call.a<Any>("newWindow") == true
                            val incognitoReturnProfileId = call.a<String>("incognitoReturnProfileId") ?: ""
                            // Only the token returned here, the dark mode flag and the binder go
                            // into the relay intent; the profile id and target are not put in it
                            // directly.
                            val token = LegacyProfileStore.prepareSwitch(profileId, target, newWindow, incognitoReturnProfileId)
                            // Cookies are flushed before control passes to the relay activity, so
                            // cookie changes made so far are written out first.
                            CookieManager.getInstance().flush()
                            activity.resumed = true
                            try {
                                val restartIntent = Intent(activity, ProfileRelayActivity::class.java).apply {
                                    putExtra("token", token)
                                    putExtra("darkMode", activity.darkMode)
                                    putExtras(Bundle().apply {
                                        // putBinder needs fileHandler to be an IBinder; it is
                                        // wrapped in its own Bundle and merged into the intent's
                                        // extras.
                                        putBinder("source", activity.fileHandler)
                                    })
                                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                }
                                activity.startActivity(restartIntent)
                                result.success(true)
                            } catch (error: Exception) {
                                // Rolling resumed back lets a later restart try again, and the
                                // rethrow sends the failure to the outer catch so the caller still
                                // receives the handoff error.
                                activity.resumed = false
                                throw error
                            }
                        }

                        "consumeHandoff" -> {
                            // The handoff extra from the launching intent is passed as read, and
                            // it may be null when the activity was started without one.
                            val consumed = LegacyProfileStore.consumeHandoff(
                                activity.intent.getStringExtra("profileHandoff")
                            )
                            // The extra is removed right after it is read, so a later
                            // consumeHandoff on the same intent finds nothing and each handoff is
                            // delivered at most once this way.
                            activity.intent.removeExtra("profileHandoff")
                            // A null from consumeHandoff is sent as null. Otherwise profileId is
                            // read with getString and the other three keys with opt accessors; if
                            // getString throws, the outer catch reports the handoff error.
                            result.success(consumed?.let { handoff ->
                                mapOf(
                                    "profileId" to handoff.getString("profileId"),
                                    "target" to handoff.optString("target"),
                                    "newWindow" to handoff.optBoolean("newWindow"),
                                    "incognitoReturnProfileId" to handoff.optString("incognitoReturnProfileId")
                                )
                            })
                        }

                        else -> result.notImplemented()
                    }
                } catch (error: Exception) {
                    result.error("PROFILE_PROCESS_HANDOFF", "浏览环境切换失败，请重试", error.toString())
                }
            }
            // Selector 1 opens a URL in another app.
            1 -> {
                if (call.a == "launch") {
                    val url = call.a<String>("url")
                    // The reply is false for a null or blank url without any attempt to start
                    // anything, and false when startActivity throws, for example when no app
                    // handles the URI; otherwise it is true.
                    result.success(!url.isNullOrBlank() && with(activity) {
                        try {
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
                            true
                        } catch (blocked: Exception) {
                            false
                        }
                    })
                } else {
                    result.notImplemented()
                }
            }
            // Selector 2 covers device info, media, sharing, appearance and the download service.
            // Most cases reply at once. pickImages defers its reply through pendingFileResult, the
            // gallery saves pass result to pickerState, and the rationale dialog replies on user
            // action.
            2 -> {
                when (call.a) {
                    "getAppInfo" -> {
                        // version and buildNumber are fixed strings, while channel is read from
                        // the activity on every call.
                        result.success(mapOf(
                            "version" to "1.1.12",
                            "buildNumber" to "4018",
                            "channel" to activity.readChannelName()
                        ))
                    }
                    "getChannel" -> {
                        result.success(activity.readChannelName())
                    }
                    "getShareDeviceInfo" -> {
                        // The OS brand is looked up by reflection because the class and method
                        // exist only on some devices. Missing classes, linkage failures and
                        // security denials all give false, and a null brand also compares as
                        // false.
                        val isHarmony = try {
                            val osBrand = Class.forName("com.huawei.system.BuildEx").getMethod("getOsBrand").invoke(null)
                            osBrand?.toString().equals("harmony", ignoreCase = true)
                        } catch (_: ReflectiveOperationException) {
                            false
                        } catch (_: LinkageError) {
                            false
                        } catch (_: SecurityException) {
                            false
                        }
                        result.success(mapOf(
                            "platform" to "android",
                            "brand" to Build.BRAND,
                            "manufacturer" to Build.MANUFACTURER,
                            "model" to Build.MODEL,
                            "isHarmonyOS" to isHarmony
                        ))
                    }
                    "pickImages" -> {
                        // imagesOnly holds the "multiple" argument. It controls both the photo
                        // picker's max-count extra and ALLOW_MULTIPLE on the document picker, and
                        // it defaults to a single pick.
                        val imagesOnly = call.a<Boolean>("multiple") ?: false
                        val type = call.a<String>("mimeType") ?: "image/*"
                        // Only one picker may be pending. While pendingFileResult is non-null, a
                        // second call gets busy instead of replacing the stored result.
                        if (activity.pendingFileResult != null) {
                            result.error("busy", "已有图片选择器在进行中", null)
                        } else {
                            val candidates = mutableListOf<Intent>()
                            // The photo picker is tried first on API 33 and later, or on API 30–32
                            // when C.B_2.a() returns at least 2. Otherwise only the document
                            // picker below is tried.
                            if (Build.VERSION.SDK_INT >= 33 || (Build.VERSION.SDK_INT >= 30 && C.B_2.a() >= 2)) {
                                candidates += Intent(MediaStore.ACTION_PICK_IMAGES).apply {
                                    setType(type)
                                    if (imagesOnly) {
                                        putExtra(
                                            MediaStore.EXTRA_PICK_IMAGES_MAX,
                                            if (Build.VERSION.SDK_INT >= 33) MediaStore.getPickImagesMaxLimit() else 30
                                        )
                                    }
                                }
                            }
                            // The document picker is always added last as the fallback, with the
                            // same MIME filter and the same multiple flag.
                            candidates += Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                                addCategory(Intent.CATEGORY_OPENABLE)
                                setType(type)
                                putExtra(Intent.EXTRA_ALLOW_MULTIPLE, imagesOnly)
                            }
                            var launched = false
                            // pendingFileResult is set before each start, so it is already in
                            // place when the picker returns. It is cleared if the start throws, so
                            // neither the next candidate nor a later call sees a stale entry.
                            // Example: if starting the photo picker throws on API 31, the entry is
                            // cleared, the document picker starts, and launched becomes true.
                            for (candidate in candidates) {
                                try {
                                    activity.pendingFileResult = result
                                    activity.startActivityForResult(candidate, 20897)
                                    launched = true
                                    break
                                } catch (failure: Exception) {
                                    activity.pendingFileResult = null
                                }
                            }
                            // An error is sent here only when every candidate threw. Otherwise the
                            // answer arrives later through pendingFileResult, so this case returns
                            // with no reply yet.
                            if (!launched) {
                                result.error("unavailable", "没有可用的图片选择器", null)
                            }
                        }
                    }
                    "shareFile" -> {
                        // shareFile replies false for a blank path, a missing file, a file that
                        // FileProvider cannot map, or a chooser that fails to start.
                        val path = call.a<String>("path")
                        val mimeType = call.a<String>("mimeType")
                        val title = call.a<String>("title") ?: "分享文件"
                        result.success(with(activity) {
                            if (path.isNullOrBlank()) {
                                return@with false
                            }
                            val file = File(path)
                            if (!file.exists()) {
                                return@with false
                            }
                            val uri = try {
                                FileProvider.getUriForFile(
                                    activity,
                                    "${activity.packageName}.fileprovider",
                                    file
                                )
                            } catch (_: IllegalArgumentException) {
                                return@with false
                            }
                            val shareIntent = Intent(Intent.ACTION_SEND)
                            val declaredType = mimeType?.substringBefore(';')?.trim()
                                ?.takeIf { it.contains('/') && it != "application/octet-stream" }
                            val extensionType = MimeTypeMap.getSingleton()
                                .getMimeTypeFromExtension(file.extension.lowercase(Locale.ROOT))
                                ?: URLConnection.guessContentTypeFromName(file.name)
                            shareIntent.setType(extensionType ?: declaredType ?: "*/*")
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                            // Flag 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, which lets the
                            // receiving app read the content URI. It is set on both the send
                            // intent and the chooser.
                            shareIntent.addFlags(1)
                            try {
                                activity.startActivity(Intent.createChooser(shareIntent, title).addFlags(1))
                                true
                            } catch (error: Exception) {
                                false
                            }
                        })
                    }
                    "shareText" -> {
                        val text = call.a<String>("text") ?: ""
                        // Blank or missing text returns false at once, without showing a chooser.
                        if (text.isBlank()) {
                            result.success(false)
                        } else {
                            val title = call.a<String>("title") ?: "分享网页"
                            result.success(with(activity) {
                                try {
                                    startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).apply {
                                        setType("text/plain")
                                        putExtra(Intent.EXTRA_TEXT, text)
                                    }, title))
                                    true
                                } catch (error: Exception) {
                                    false
                                }
                            })
                        }
                    }
                    "openFile" -> {
                        // openFile runs the same path and URI checks as shareFile, then tries
                        // ACTION_VIEW with a ranked list of MIME types until one type has a
                        // handler.
                        val path = call.a<String>("path")
                        val mimeType = call.a<String>("mimeType")
                        result.success(with(activity) {
                            if (path.isNullOrBlank()) {
                                return@with false
                            }
                            val file = File(path)
                            if (!file.exists()) {
                                return@with false
                            }
                            val uri = try {
                                FileProvider.getUriForFile(
                                    activity,
                                    "${activity.packageName}.fileprovider",
                                    file
                                )
                            } catch (_: IllegalArgumentException) {
                                return@with false
                            }
                            // Most specific MIME types first, then wider fallbacks.
                            val types = LinkedHashSet<String>()
                            // The extension-derived type is added first, so it ranks above the
                            // declared type. LinkedHashSet keeps insertion order and drops
                            // repeats, so a declared type equal to the extension type appears only
                            // once.
                            val extensionType = MimeTypeMap.getSingleton()
                                .getMimeTypeFromExtension(file.extension.lowercase(Locale.ROOT))
                                ?: URLConnection.guessContentTypeFromName(file.name)
                            if (extensionType != null) {
                                types.add(extensionType)
                            }
                            // Unlike in shareFile, a declared application/octet-stream is kept
                            // here; the final add below then does not duplicate it.
                            val declaredType = mimeType?.substringBefore(';')?.trim()
                            if (declaredType != null && declaredType.contains('/')) {
                                types.add(declaredType)
                            }
                            val primaryType = types.firstOrNull()
                            if (primaryType != null) {
                                val category = primaryType.substringBefore('/')
                                    .takeUnless { it == "application" || it == "*" }
                                if (category != null) {
                                    types.add("$category/*")
                                }
                            }
                            // application/octet-stream always ends the list as the broadest
                            // fallback.
                            types.add("application/octet-stream")
                            // This checks whether the app's own manifest requests
                            // REQUEST_INSTALL_PACKAGES, not whether the permission is granted. A
                            // null requestedPermissions array, or a failed package lookup, counts
                            // as false.
                            val canInstallPackages = try {
                                activity.packageManager
                                    .getPackageInfo(activity.packageName, PackageManager.GET_PERMISSIONS)
                                    .requestedPermissions
                                    ?.contains("android.permission.REQUEST_INSTALL_PACKAGES") == true
                            } catch (_: PackageManager.NameNotFoundException) {
                                false
                            }
                            if (!canInstallPackages) {
                                // Without that permission only the exact APK type is removed, so
                                // app.apk goes from [application/vnd.android.package-archive,
                                // application/octet-stream] to [application/octet-stream] and can
                                // still be tried.
                                types.remove("application/vnd.android.package-archive")
                            }
                            // ActivityNotFoundException moves on to the next type, and any other
                            // exception stops the loop and returns false. The subclass catch must
                            // come before the Exception catch to be reached.
                            for (type in types.toList()) {
                                try {
                                    startActivity(Intent(Intent.ACTION_VIEW).apply {
                                        setDataAndType(uri, type)
                                        addFlags(1)
                                    })
                                    return@with true
                                } catch (failure: ActivityNotFoundException) {
                                } catch (failure: Exception) {
                                    break
                                }
                            }
                            false
                        })
                    }
                    "saveImagesToGallery" -> {
                        // Both gallery methods hand result to pickerState.value.saveToGallery,
                        // which replies; the boolean selects videos (true) or images (false). A
                        // missing paths list becomes an empty list rather than an error.
                        activity.pickerState.value.saveToGallery(call.a<List<String>>("paths") ?: emptyList<String>(), false, result)
                    }
                    "saveVideosToGallery" -> {
                        activity.pickerState.value.saveToGallery(call.a<List<String>>("paths") ?: emptyList<String>(), true, result)
                    }
                    "getScreenYDpi" -> {
                        // ydpi is the screen's physical pixels per inch along the Y axis, sent as
                        // a double.
                        result.success(activity.resources.displayMetrics.ydpi.toDouble())
                    }
                    "getScreenBrightness" -> {
                        // A window value of 0 or more is this window's own override. A negative
                        // value means there is none, so the system setting, which runs 0–255, is
                        // scaled down. Example: a system value of 128 gives 128/255 ≈ 0.502,
                        // passed through NumberUtils.normalize. If reading the setting throws, 0.5
                        // is returned.
                        val windowBrightness = activity.window.attributes.screenBrightness
                        result.success(
                            if (windowBrightness >= 0.0f) {
                                windowBrightness.toDouble()
                            } else {
                                try {
                                    NumberUtils.normalize(
                                        Settings.System.getInt(activity.contentResolver, Settings.System.SCREEN_BRIGHTNESS) / 255.0
                                    )
                                } catch (failure: Throwable) {
                                    0.5
                                }
                            }
                        )
                    }
                    "setScreenBrightness" -> {
                        // A missing value leaves brightness unchanged, but the call still replies
                        // success.
                        val value = call.a<Double>("value")
                        if (value != null) {
                            activity.setScreenBrightness(value.toFloat())
                        }
                        result.success(null)
                    }
                    "restoreScreenBrightness" -> {
                        activity.setScreenBrightness(-1.0f)
                        result.success(null)
                    }
                    "getSystemVolume" -> {
                        result.success(
                            when (val manager = activity.getSystemService("audio")) {
                                is AudioManager -> {
                                    // The reply is the music stream level as a fraction of its
                                    // maximum, for example 9 of 15 gives 0.6. A maximum of 0 or a
                                    // missing AudioManager gives -1.0, a value that a real level
                                    // never produces.
                                    manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).takeIf { it > 0 }?.let {
                                        manager.getStreamVolume(AudioManager.STREAM_MUSIC).toDouble() / it.toDouble()
                                    } ?: -1.0
                                }
                                else -> {
                                    -1.0
                                }
                            }
                        )
                    }
                    "setSystemVolume" -> {
                        // A missing value falls back to 0.0. The normalized value is scaled by the
                        // stream maximum and rounded, for example 0.5 with a maximum of 15 gives
                        // round(7.5) = 8. Flags of 0 set the volume without showing the system
                        // volume UI.
                        val doubleValue = call.a<Double>("value") ?: 0.0
                        val audioManager = activity.getSystemService("audio")
                        if (audioManager is AudioManager) {
                            val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                            if (maxVolume > 0) {
                                // A SecurityException from setStreamVolume is ignored, and the
                                // caller gets success(null) either way.
                                try {
                                    audioManager.setStreamVolume(
                                        AudioManager.STREAM_MUSIC,
                                        Math.round(NumberUtils.normalize(doubleValue) * maxVolume.toDouble()).toInt(),
                                        0
                                    )
                                } catch (failure: SecurityException) {
                                }
                            }
                        }
                        result.success(null)
                    }
                    "startRingtone" -> {
                        val ringtonePath = call.a<String>("path")
                        // releaseMediaPlayer runs before the path is checked, so every call, even
                        // one with a blank or missing path, goes through it before any new
                        // playback.
                        activity.releaseMediaPlayer()
                        if (!ringtonePath.isNullOrBlank() && File(ringtonePath).exists()) {
                            try {
                                // The new player is stored on activity.mediaPlayer before setup,
                                // so the catch below and stopRingtone can release it even when
                                // setDataSource, prepare or start throws. prepare runs
                                // synchronously on the calling thread, and the sound loops until
                                // it is released.
                                MediaPlayer().also { activity.mediaPlayer = it }.apply {
                                    setAudioAttributes(
                                        AudioAttributes.Builder()
                                            .setUsage(AudioAttributes.USAGE_MEDIA)
                                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                            .build()
                                    )
                                    setDataSource(ringtonePath)
                                    isLooping = true
                                    prepare()
                                    start()
                                }
                            }
                            catch (failure: Exception) {
                                activity.releaseMediaPlayer()
                            }
                        }
                        // The reply is success(null) whether or not playback started.
                        result.success(null)
                    }
                    "stopRingtone" -> {
                        activity.releaseMediaPlayer()
                        result.success(null)
                    }
                    "setPrivacyConsent" -> {
                        // Only the boolean true counts as consent; null or any other value sets
                        // pendingFlag to false, which makes restart's check fail.
                        activity.pendingFlag = call.a<Any>("accepted") == true
                        result.success(null)
                    }
                    "setAppearanceMode" -> {
                        // The mode "dark" or "light" is used as given, and any other string acts
                        // as following the system. darkMode separately chooses the launch theme
                        // and the night bits used below API 31.
                        val appearanceMode = call.a<String>("mode") ?: "system"
                        val darkMode = call.a<Boolean>("darkMode") ?: false
                        val themeId = if (darkMode) R.style.AppTheme_Dark_Launch else R.style.AppTheme_Light_Launch
                        activity.setTheme(themeId)
                        // apply() saves the mode string to the "appearance" preferences
                        // asynchronously.
                        activity.getSharedPreferences("appearance", 0).edit().putString("mode", appearanceMode).apply()
                        activity.applyTheme(darkMode)
                        val uiModeFlag = if (darkMode) Configuration.UI_MODE_NIGHT_YES else Configuration.UI_MODE_NIGHT_NO
                        // From API 31 the night mode is set through UiModeManager, with unknown
                        // modes mapped to AUTO, and splashScreen is then passed to C.h_2.y. Below
                        // 31 the night bits of the activity's configuration are rewritten instead.
                        if (Build.VERSION.SDK_INT >= 31) {
                            val service = activity.getSystemService("uimode") as UiModeManager
                            service.setApplicationNightMode(
                                when (appearanceMode) {
                                    "dark" -> UiModeManager.MODE_NIGHT_YES
                                    "light" -> UiModeManager.MODE_NIGHT_NO
                                    else -> UiModeManager.MODE_NIGHT_AUTO
                                }
                            )
                            C.h_2.y(activity.splashScreen)
                        } else {
                            // In system mode the night bits are copied from the application
                            // context's current configuration; otherwise they come from darkMode.
                            val mode = if (appearanceMode == "system") activity.applicationContext.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK else uiModeFlag
                            val configuration = Configuration(activity.resources.configuration)
                            // The night bits are cleared and the chosen ones ORed in, and the type
                            // bits are kept. Example: uiMode 0x11 (normal type, night no) with
                            // mode 0x20 becomes 0x21.
                            configuration.uiMode = configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv() or mode
                            activity.resources.updateConfiguration(configuration, activity.resources.displayMetrics)
                        }
                        result.success(null)
                    }
                    "moveToBackground" -> {
                        // moveTaskToBack(true) sends the whole task to the back without finishing
                        // the activity.
                        activity.moveTaskToBack(true)
                        result.success(null)
                    }
                    "showDownloadNotificationRationale" -> {
                        // A finishing or destroyed activity cannot host the dialog, so "later" is
                        // returned at once.
                        if (activity.isFinishing || activity.isDestroyed) {
                            result.success("later")
                        } else {
                            // Replies once, to whichever of the buttons, cancel or dismiss comes first.
                            var replied = false
                            // Tapping a button calls reply and then dismiss, and dismiss fires the
                            // dismiss listener with "later". The replied flag drops that second
                            // call, so "enable" stays the answer.
                            val reply: (String) -> Unit = { choice ->
                                if (!replied) {
                                    replied = true
                                    result.success(choice)
                                }
                            }
                            val dialog = Dialog(activity).apply {
                                // requestWindowFeature must be called before setContentView, or
                                // the dialog throws.
                                requestWindowFeature(Window.FEATURE_NO_TITLE)
                                setContentView(R.layout.llq_dialog_download_notification_rational)
                                setCancelable(true)
                                setCanceledOnTouchOutside(true)
                                findViewById<TextView>(R.id.llq_download_rational_enable)
                                    .setOnClickListener {
                                        reply("enable")
                                        dismiss()
                                    }
                                findViewById<TextView>(R.id.llq_download_rational_later)
                                    .setOnClickListener {
                                        reply("later")
                                        dismiss()
                                    }
                                // Back or an outside touch fires the cancel listener and then the
                                // dismiss listener; both answer "later", and the first one wins.
                                setOnCancelListener {
                                    reply("later")
                                }
                                setOnDismissListener {
                                    reply("later")
                                }
                            }
                            dialog.show()
                            // The window is styled after show(): transparent background, centred,
                            // and dimmed behind.
                            dialog.window?.apply {
                                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                                addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                                attributes = attributes.also {
                                    // The dim strength follows the activity's night mode: 0.64
                                    // when dark, 0.42 otherwise.
                                    val isDark = (activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
                                    it.gravity = Gravity.CENTER
                                    it.dimAmount = if (isDark) 0.64f else 0.42f
                                }
                                // Width is the screen width minus 24dp on each side, capped at
                                // 380dp. Example: density 2.75 and 1080px give padding 66, cap
                                // 1045 and available 948, so the width is 948. A 2000px screen
                                // gives 1868 available, capped to 1045.
                                val horizontalPadding = (24f * activity.resources.displayMetrics.density).toInt()
                                val maxWidth = (380f * activity.resources.displayMetrics.density).toInt()
                                val availableWidth = activity.resources.displayMetrics.widthPixels - horizontalPadding * 2
                                setLayout(
                                    minOf(availableWidth, maxWidth),
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                            }
                        }
                    }
                    "startDownloadForegroundService" -> {
                        // activeCount defaults to 1 and title to "", and both travel as extras
                        // with the START_DOWNLOAD_KEEPER action. On API 26 and later the intent
                        // goes through j0.i.p instead of startService. Any exception becomes a
                        // foreground_service error carrying its message.
                        try {
                            val appContext = activity.applicationContext
                            val activeCount = call.a<Int>("activeCount") ?: 1
                            val title = call.a<String>("title") ?: ""
                            val intentSelf = Intent(appContext, DownloadForegroundService::class.java).apply {
                                action = "com.vallanex.llq.action.START_DOWNLOAD_KEEPER"
                            }
                            intentSelf.putExtra("activeCount", activeCount)
                            intentSelf.putExtra("title", title)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                j0.i.p(appContext, intentSelf)
                            } else {
                                appContext.startService(intentSelf)
                            }
                            result.success(null)
                        } catch (e: Exception) {
                            result.error("foreground_service", e.message, null)
                        }
                    }
                    "stopDownloadForegroundService" -> {
                        try {
                            val appContext = activity.applicationContext
                            // The stop intent only names the service class, with no action;
                            // stopService matches by component.
                            val intentSelf = Intent(appContext, DownloadForegroundService::class.java)
                            appContext.stopService(intentSelf)
                            result.success(null)
                        } catch (e: Exception) {
                            result.error("foreground_service", e.message, null)
                        }
                    }
                    else -> result.notImplemented()
                }
            }
            3 -> {
                if (call.a == "lookup") {
                    // The lookup runs on HttpProxyFetcher.executor, and the BackgroundTask holding
                    // call and result sends the reply.
                    HttpProxyFetcher.executor.execute(BackgroundTask(call, activity, result, 6))
                } else {
                    result.notImplemented()
                }
            }
            4 -> {
                // Selector 4 carries the download methods, handled in handleDownload.
                handleDownload(call, result)
            }
            5 -> {
                if (call.a == "getInitialDocument") {
                    // flutterReady is set first, and pendingIntent is taken and cleared, so the
                    // stored intent is handed over at most once. With none stored, the reply is
                    // success(null); otherwise handleIncomingIntent answers through
                    // UiTaskCallback.
                    activity.flutterReady = true
                    val pendingIntent = activity.pendingIntent
                    activity.pendingIntent = null
                    if (pendingIntent == null) {
                        result.success(null)
                    } else {
                        activity.handleIncomingIntent(pendingIntent, UiTaskCallback(result, 0))
                    }
                } else {
                    result.notImplemented()
                }
            }
            else -> {
                // Every selector other than 0–5 ends up here.
                if (call.a == "derive") {
                    val secret = call.a<String>("secret")
                    val salt = call.a<ByteArray>("salt")
                    // The secret must be present and at most 1024 characters, and the salt exactly
                    // 16 bytes; a 15- or 17-byte salt gets INVALID.
                    if (secret == null || secret.length > 1024 || salt == null || salt.size != 16) {
                        result.error("INVALID", "Invalid credential parameters", null)
                    } else {
                        // The work runs on a new thread, and AsyncRunnable, which holds result,
                        // sends the reply.
                        Thread(AsyncRunnable(secret, salt, activity, result)).start()
                    }
                } else {
                    result.notImplemented()
                }
            }
        }
    }

    /**
     * "request" and "cancel" use DownloadHub, while the other three methods use
     * DownloadController. requestId is the key that links a start to its later read or cancel.
     */
    private fun handleDownload(call: m_2, result: o_2) {
        when (call.a) {
            "request" -> {
                val executor = DownloadHub.executor
                val url = call.a<String>("url")
                val requestId = call.a<String>("requestId")
                val methodValue = call.a<String>("method")
                // The method is uppercased with the ROOT locale, so "head" passes and an absent
                // method means GET. Any other method, such as POST, or a blank url gets
                // bad_request. requestId is passed on even when null.
                val method = methodValue?.uppercase(Locale.ROOT) ?: "GET"
                val headers = call.a<Map<String, String>>("headers") ?: emptyMap()
                if (url.isNullOrBlank() || (method != "GET" && method != "HEAD")) {
                    result.error("bad_request", "只支持有效的 GET/HEAD 媒体请求", null)
                } else {
                    val download = HttpFetchTask(url, headers, method, requestId, activity, result)
                    // HttpFetchTask holds result and replies from the executor.
                    executor.execute(download)
                }
            }

            "cancel" -> {
                // The entry is removed from DownloadHub.downloads and b() is called on it. A null
                // or unknown id does nothing, and success is still sent.
                val requestId = call.a<String>("requestId")
                if (requestId != null) {
                    val download = DownloadHub.downloads.remove(requestId)
                    download?.b()
                }
                result.success(null)
            }

            "openDownload", "readDownload", "cancelDownload" -> {
                val executor = DownloadController.executor
                val requestId = call.a<String>("requestId")
                // All three methods need requestId; without it they get download_http before any
                // other work.
                if (requestId == null) {
                    result.error("download_http", "Missing request id", null)
                } else {
                    when (call.a) {
                        "openDownload" -> {
                            try {
                                // A missing url throws here, and the catch below turns it into a
                                // download_http error.
                                val url = call.a<String>("url") ?: throw IllegalStateException("Missing URL")
                                // The request is built as a GET to url, and each header is added
                                // through m.
                                val requestBuilder = C.i2_2().apply {
                                    q(url)
                                    n("GET", null)
                                }
                                val headers = call.a<Map<String, String>>("headers") ?: emptyMap()
                                headers.forEach {
                                    requestBuilder.m(it.key, it.value)
                                }
                                val client = DownloadController.client
                                val request = v3.p_2(requestBuilder)
                                val download = s5.o_2(client, request)
                                val activeDownload = ActiveDownload(download)
                                // putIfAbsent registers the download only when the id is free. A
                                // non-null return means another download already holds the id, and
                                // that entry is left as it is.
                                val isDuplicate = DownloadController.activeRequests.putIfAbsent(requestId, activeDownload) != null
                                if (isDuplicate) {
                                    throw IllegalStateException("Duplicate request id")
                                }
                                // AsyncRunnable holds both activeDownload and result and sends the
                                // reply from the executor.
                                executor.execute(AsyncRunnable(activeDownload, requestId, activity, result, 3))
                            } catch (failure: Exception) {
                                // Only a refused task leaves this call's own entry registered; a
                                // duplicate id leaves the live download under that id alone.
                                if (failure is RejectedExecutionException) DownloadController.cancel(requestId)
                                // Failure replies are posted to the UI thread.
                                activity.runOnUiThread {
                                    result.error("download_http", failure.message, null)
                                }
                            }
                        }

                        "readDownload" -> {
                            // Reading runs on the same executor, and the BackgroundTask sends the
                            // reply.
                            executor.execute(BackgroundTask(requestId, activity, result, 5))
                        }

                        "cancelDownload" -> {
                            // Success is sent as soon as DownloadController.cancel returns,
                            // whether or not the id was registered.
                            DownloadController.cancel(requestId)
                            result.success(null)
                        }

                        else -> result.notImplemented()
                    }
                }
            }

            else -> result.notImplemented()
        }
    }
}
