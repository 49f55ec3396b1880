/*
 * Routes Flutter MethodChannel calls to Android work for the host activity. onMethodCall first
 * switches on the handler id, so one class serves several channels: network language, credential
 * derivation, profile switching, external links, the app channel, host lookups, media requests and
 * downloads, and the launch document, with any other id going to browser sign-in. Most branches
 * read arguments, change state on MainActivity and answer the Result at once. Derivation, lookups,
 * media requests, downloads, gallery saves and the rationale dialog pass the Result to other
 * objects, which answer it later. Pending-work fields on the activity (googleAuthResult,
 * filePickResult, profileSwitchInProgress) block a second request until they are cleared again.
 */
package app.bridge

import android.app.Dialog
import android.app.UiModeManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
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
import android.os.ext.SdkExtensions
import android.provider.MediaStore
import android.provider.Settings
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.MimeTypeMap
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import app.bridge.dispatch.BackgroundTask
import app.core.LocalizedText
import app.core.MathUtil
import app.core.NetworkLanguage
import app.splash.SplashScreenHelper
import app.emoji.DispatchTask
import app.ui.ReplyCallback

import com.vallanex.llq.DownloadForegroundService
import com.vallanex.llq.MainActivity
import com.vallanex.llq.ProfileRelayActivity
import com.vallanex.llq.R
import com.valdetec.flutter_inappwebview_android.LegacyProfileStore
import com.valdetec.flutter_inappwebview_android.WebViewProfileManager

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.io.File
import java.net.URLConnection
import java.util.Locale
import java.util.concurrent.RejectedExecutionException

import kotlin.jvm.internal.Ref

import org.json.JSONObject

/**
 * MethodChannel callback bound to the host [MainActivity]; [handlerId] selects
 * which channel's calls this instance serves.
 */
class MethodCallRouter(
  val activity: MainActivity,
  val handlerId: Int,
) : MethodChannel.MethodCallHandler {

  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    // The handler id is fixed at construction, so each instance answers only one channel's
    // methods. Ids 0 to 7 have their own branches, and every other value, negative ones included,
    // reaches the sign-in branch at the end.
    when (handlerId) {
      0 -> {
        // Network language of the current profile.
        if (call.method != "apply") {
          result.notImplemented()
        } else {
          // Any exception from applying the language is caught here, so the Dart side always gets
          // either true or a NETWORK_LANGUAGE error with a localized message, never an uncaught
          // crash.
          try {
            NetworkLanguage.apply(activity, call.argument<String>("language"))
            result.success(true)
          } catch (_: Exception) {
            result.error(
              "NETWORK_LANGUAGE",
              LocalizedText.translate("环境网络语言设置失败", "Could not set the profile network language"),
              null,
            )
          }
        }
      }
      1 -> {
        // Credential derivation runs on its own thread.
        if (call.method != "derive") {
          result.notImplemented()
        } else {
          val secret = call.argument<String>("secret")
          val salt = call.argument<ByteArray>("salt")
          // Requests are checked before any thread is created: the secret must be non-null and at
          // most 1024 characters, and the salt must be exactly 16 bytes. For example, a
          // 2000-character secret or a 32-byte salt gets INVALID at once.
          if (secret != null && secret.length <= 1024 && salt != null && salt.size == 16) {
            // A new Thread is started for each accepted call, not a shared pool, and the Result
            // goes to the task so it can answer from there.
            Thread(BackgroundTask(secret, salt, activity, result)).start()
          } else {
            result.error("INVALID", "Invalid credential parameters", null)
          }
        }
      }
      2 -> {
        // Profile process handoff.
        try {
          when (call.method) {
            "consumeHandoff" -> {
              // The handoff string comes from the launching intent's extra. The extra is removed
              // right after it is read, so a later consumeHandoff on the same intent passes null
              // instead of the same handoff again.
              val handoff = LegacyProfileStore.consumeHandoff(activity.intent.getStringExtra("profileHandoff"))
              activity.intent.removeExtra("profileHandoff")
              result.success(
                handoff?.let {
                  // org.json getString throws when profileId is missing, and the outer catch turns
                  // that into a PROFILE_PROCESS_HANDOFF error. The optString and optBoolean fields
                  // fall back to "" and false. The two tab ids are checked with has(), so a
                  // missing id reaches Dart as null, not as an empty string.
                  mapOf(
                    "profileId" to it.getString("profileId"),
                    "target" to it.optString("target"),
                    "newWindow" to it.optBoolean("newWindow"),
                    "showEnvironmentInfo" to it.optBoolean("showEnvironmentInfo"),
                    "launchTabId" to if (it.has("launchTabId")) it.optString("launchTabId") else null,
                    "selectedTabId" to if (it.has("selectedTabId")) it.optString("selectedTabId") else null,
                    "incognitoReturnProfileId" to it.optString("incognitoReturnProfileId"),
                  )
                },
              )
            }
            "restart" -> {
              // check() throws IllegalStateException. Without privacy consent, without process
              // isolation, or while a switch is already running, the outer catch reports the
              // failure and nothing is prepared or launched.
              check(activity.privacyConsentAccepted && WebViewProfileManager.usesProcessIsolation())
              check(!activity.profileSwitchInProgress)
              val profileId = call.argument<String>("profileId") ?: ""
              val target = call.argument<String>("target") ?: ""
              // Comparing with true accepts only a Boolean true. A missing argument, false, or the
              // string "true" all count as false. The same rule applies to showEnvironmentInfo
              // below.
              val newWindow = call.argument<Any>("newWindow") == true
              val incognitoReturnProfileId = call.argument<String>("incognitoReturnProfileId") ?: ""
              val token = LegacyProfileStore.prepareSwitch(
                profileId,
                target,
                newWindow,
                incognitoReturnProfileId,
                call.argument<Any>("showEnvironmentInfo") == true,
                call.argument<String>("launchTabId"),
                call.argument<String>("selectedTabId"),
              )
              // Cookies are flushed and the in-progress flag is set before the relay activity
              // starts, so the flag already blocks a second restart while the handoff is under
              // way.
              CookieManager.getInstance().flush()
              activity.profileSwitchInProgress = true
              try {
                val intent = Intent(activity, ProfileRelayActivity::class.java)
                intent.putExtra("token", token)
                intent.putExtra("darkMode", activity.darkMode)
                val bundle = Bundle()
                // The activity's sourceBinder travels in a Bundle as a binder extra, together with
                // the token and the current dark-mode value.
                bundle.putBinder("source", activity.sourceBinder)
                intent.putExtras(bundle)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
                result.success(true)
              } catch (exception: Exception) {
                // If starting the relay throws, the flag is cleared so a later restart is not
                // blocked by check(). The exception is then rethrown to the outer catch, which
                // reports it with exception.toString() as details.
                activity.profileSwitchInProgress = false
                throw exception
              }
            }
            else -> result.notImplemented()
          }
        } catch (exception: Exception) {
          result.error(
            "PROFILE_PROCESS_HANDOFF",
            LocalizedText.translate("浏览环境切换失败，请重试", "Could not switch profiles. Please try again."),
            exception.toString(),
          )
        }
      }
      3 -> {
        // External browser launch.
        when (call.method) {
          "launch" -> {
            val url = call.argument<String>("url")
            // A null or whitespace-only URL answers false without trying any launch.
            if (url == null || url.isBlank()) {
              result.success(false)
            } else {
              // Any exception from startActivity, for example when no app handles the URI's
              // scheme, becomes false instead of an error.
              val launched = try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                true
              } catch (_: Exception) {
                false
              }
              result.success(launched)
            }
          }
          else -> result.notImplemented()
        }
      }
      4 -> {
        handleAppMethod(call, result)
      }
      5 -> {
        // Host lookups run on a background pool.
        when (call.method) {
          "lookup" -> {
            // The timestamp is taken on the calling thread before the task is queued, so any
            // elapsed time derived from it also covers the wait in the executor.
            val startedAt = System.nanoTime()
            ProxyHttpClient.executor.execute(LocationLookupTask(startedAt, call, activity, result))
          }
          else -> result.notImplemented()
        }
      }
      6 -> {
        // Media requests and downloads.
        val method = call.method
        when (method) {
          "cancel" -> {
            val requestId = call.argument<String>("requestId")
            if (requestId != null) {
              // remove() takes the entry out and returns it, so cancel() runs at most once per id.
              // An unknown id, or a null one, does nothing, and the call still answers success.
              NetworkHelper.callsByTag.remove(requestId)?.cancel()
            }
            result.success(null)
          }
          "request" -> {
            val url = call.argument<String>("url")
            val requestId = call.argument<String>("requestId")
            // The verb is upper-cased with Locale.ROOT and defaults to GET, so "head" becomes
            // HEAD, while "post" or "PUT" fail the check below and get bad_request.
            val httpMethod = call.argument<String>("method")?.uppercase(Locale.ROOT) ?: "GET"
            val headers = call.argument<Map<String, String>>("headers") ?: emptyMap()
            if (url != null && !url.isBlank() && (httpMethod == "GET" || httpMethod == "HEAD")) {
              NetworkHelper.executor.execute(HttpRequestTask(url, headers, httpMethod, requestId, activity, result))
              // The return is needed because the queued task now owns the Result. Falling through
              // would answer the same call a second time with the error below.
              return
            }
            result.error(
              "bad_request",
              LocalizedText.translate("只支持有效的 GET/HEAD 媒体请求", "Only valid GET/HEAD media requests are supported"),
              null,
            )
          }
          "cancelDownload", "openDownload", "readDownload" -> {
            val requestId = call.argument<String>("requestId")
            // A missing request id is rejected the same way for all three download methods, before
            // any session lookup.
            if (requestId == null) {
              result.error("download_http", "Missing request id", null)
              return
            }
            when (method) {
              "readDownload" -> HttpSessions.executor.execute(DispatchTask(requestId, activity, result, 7))
              "openDownload" -> try {
                val url = call.argument<String>("url") ?: throw IllegalStateException("Missing URL")
                val builder = okhttp3.Request.Builder()
                builder.url(url)
                builder.method("GET", null)
                val headers = call.argument<Map<String, String>>("headers") ?: emptyMap()
                for ((name, value) in headers) {
                  builder.addHeader(name, value)
                }
                // The OkHttp call is wrapped and registered under the request id before it is
                // queued, so cancelDownload and readDownload can find it by id.
                val tracked = SessionEntry(HttpSessions.client.newCall(builder.build()))
                // putIfAbsent checks and inserts in one step. A second openDownload with an id
                // already in use throws here without replacing the running entry.
                if (HttpSessions.sessions.putIfAbsent(requestId, tracked) != null) {
                  throw IllegalStateException("Duplicate request id")
                }
                HttpSessions.executor.execute(BackgroundTask(tracked, requestId, activity, result, 3))
              } catch (exception: Exception) {
                // Only a refused task leaves this call's own entry registered; an earlier failure,
                // a clashing id included, leaves the download running under that id alone.
                if (exception is RejectedExecutionException) HttpSessions.closeSession(requestId)
                // Every failure in the try, including a missing URL, a malformed URL rejected by
                // the request builder, or a duplicate id, is reported through ErrorRunnable posted
                // to the UI thread.
                activity.runOnUiThread(ErrorRunnable(result, exception, 0))
              }
              else -> {
                // cancelDownload closes the session for that id and answers success whatever
                // closeSession found.
                HttpSessions.closeSession(requestId)
                result.success(null)
              }
            }
          }
          else -> result.notImplemented()
        }
      }
      7 -> {
        // Document handed to the app at launch.
        when (call.method) {
          "getInitialDocument" -> {
            // The ready flag is set before the pending intent is read and cleared. An intent
            // handed over once is not given again by a later getInitialDocument call.
            activity.flutterReady = true
            val pending = activity.pendingIntent
            activity.pendingIntent = null
            if (pending == null) {
              result.success(null)
            } else {
              // With a pending intent, the Result goes to handleIntentData through ResultCallback,
              // and no answer is sent from this branch.
              activity.handleIntentData(pending, ResultCallback(result, 0))
            }
          }
          else -> result.notImplemented()
        }
      }
      else -> {
        // Google sign-in through the system browser.
        when (call.method) {
          "cancel" -> {
            // Cancel fails any waiting authorize call with "canceled", then clears both fields so
            // a new authorize passes the pending check. With nothing pending it just answers
            // success.
            activity.googleAuthResult?.error("canceled", null, null)
            activity.googleAuthResult = null
            activity.oauthState = null
            result.success(null)
          }
          "authorize" -> {
            // The arguments must be a bare String. A map or any other type gives a null URI and
            // answers "unavailable".
            val authUri = (call.arguments as? String)?.let { Uri.parse(it) }
            // Only one authorization may be pending.
            val uri = authUri?.takeIf {
              // Every condition must hold. For example, an http URL, another host, another path,
              // or a second authorize while one is waiting all give "unavailable".
              it.scheme == "https"
                && it.host == "accounts.google.com"
                && it.path == "/o/oauth2/v2/auth"
                && activity.googleAuthResult == null
            }
            if (uri == null) {
              result.error("unavailable", null, null)
            } else {
              // Keep this app's own activities out of the chooser.
              val browse = Intent(Intent.ACTION_VIEW, uri)
                .addCategory(Intent.CATEGORY_BROWSABLE)
              // Only this app's own activities that match the browsable view intent are collected,
              // and they are passed as EXTRA_EXCLUDE_COMPONENTS so the chooser lists other
              // handlers only.
              val excluded = activity.packageManager.queryIntentActivities(browse, 0)
                .filter { it.activityInfo.packageName == activity.packageName }
                .map { ComponentName(it.activityInfo.packageName, it.activityInfo.name) }
              val chooser = Intent
                .createChooser(browse, null)
                .putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, excluded.toTypedArray())
              try {
                // The Result and the state query parameter are stored before launching. If no
                // activity can take the chooser, both are cleared so the pending check at the top
                // does not block later attempts.
                activity.googleAuthResult = result
                activity.oauthState = uri.getQueryParameter("state")
                activity.startActivity(chooser)
              } catch (_: ActivityNotFoundException) {
                activity.googleAuthResult = null
                activity.oauthState = null
                result.error("unavailable", null, null)
              }
            }
          }
          else -> result.notImplemented()
        }
      }
    }
  }

  /**
   * Handles the calls of the app channel.
   */
  private fun handleAppMethod(call: MethodCall, result: MethodChannel.Result) {
    // Dispatches on the method name only. Most branches answer right away, but pickImages, the
    // rationale dialog and both gallery saves hand the Result on to be answered later.
    when (call.method) {
      "stopDownloadForegroundService" -> {
        try {
          // The application context is used to stop the service, and any exception becomes a
          // foreground_service error carrying the message.
          val applicationContext = activity.applicationContext
          val serviceIntent = Intent(applicationContext, DownloadForegroundService::class.java)
          applicationContext.stopService(serviceIntent)
          result.success(null)
        } catch (exception: Exception) {
          result.error("foreground_service", exception.message, null)
        }
      }
      "restoreScreenBrightness" -> {
        // -1 unsets the window override so we fall back to the system/auto brightness.
        activity.setScreenBrightness(-1f)
        // The brightness reset answers success with no check of whether an override was set.
        result.success(null)
      }
      "pickImages" -> {
        val allowMultiple = call.argument<Boolean>("multiple") ?: false
        val mimeType = call.argument<String>("mimeType") ?: "image/*"
        // A stored filePickResult means a picker is still open. A second request gets "busy" and
        // does not overwrite the Result that is waiting.
        if (activity.filePickResult != null) {
          result.error("busy", LocalizedText.translate("已有图片选择器在进行中", "An image picker is already open"), null)
          return
        }

        // Intents are tried in list order, so the document picker is used only when the photo
        // picker is missing or fails to launch. On API 29, for example, the list holds only the
        // document picker.
        val pickerIntents = mutableListOf<Intent>()
        // Photo Picker first where available; the document picker is the fallback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ||
          (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 2)
        ) {
          // The system photo picker is used on API 33 and up, or on API 30 to 32 when the R
          // extension level is at least 2.
          val photoPickerIntent = Intent(MediaStore.ACTION_PICK_IMAGES).apply {
            type = mimeType
            if (allowMultiple) {
              // getPickImagesMaxLimit() requires API 33; this branch is reachable on API 30-32.
              val maxLimit = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                MediaStore.getPickImagesMaxLimit()
              } else {
                30
              }
              putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, maxLimit)
            }
          }
          pickerIntents.add(photoPickerIntent)
        }
        val docIntent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
          addCategory(Intent.CATEGORY_OPENABLE)
          type = mimeType
          putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple)
        }
        // The document picker is always the last choice. It takes the same MIME filter and
        // forwards the multiple flag as EXTRA_ALLOW_MULTIPLE.
        pickerIntents.add(docIntent)

        var pickerLaunched = false
        for (intent in pickerIntents) {
          try {
            // The Result is stored before each launch so it is already in place when the activity
            // result comes back. It is cleared again if that launch throws, and then the next
            // intent is tried.
            activity.filePickResult = result
            // The fixed request code 20897 is what this launch passes to startActivityForResult.
            // The activity's result handling must use the same value.
            activity.startActivityForResult(intent, 20897)
            pickerLaunched = true
            break
          } catch (_: Exception) {
            activity.filePickResult = null
          }
        }
        if (!pickerLaunched) {
          // This error is sent only when every intent threw. After a successful launch, this
          // method gives no answer itself.
          result.error("unavailable", LocalizedText.translate("没有可用的图片选择器", "No image picker is available"), null)
        }
      }
      "shareText" -> {
        val text = call.argument<String>("text")
        // Null, empty or whitespace-only text answers false without opening a chooser.
        if (text.isNullOrBlank()) {
          result.success(false)
          return
        }
        val title = call.argument<String>("title")
          ?: LocalizedText.translate("分享网页", "Share page")
        // Any exception from launching the chooser becomes false, so Dart learns only whether the
        // share sheet opened.
        val shared = try {
          activity.startActivity(
            Intent.createChooser(
              Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text),
              title,
            ),
          )
          true
        } catch (_: Exception) {
          false
        }
        result.success(shared)
      }
      "startDownloadForegroundService" -> {
        try {
          val applicationContext = activity.applicationContext
          // activeCount defaults to 1 and the title defaults to an empty string, and both travel
          // as extras with the start action.
          val activeCount = call.argument<Int>("activeCount") ?: 1
          val title = call.argument<String>("title").orEmpty()
          val serviceIntent = Intent(applicationContext, DownloadForegroundService::class.java).apply {
            action = "com.vallanex.llq.action.START_DOWNLOAD_KEEPER"
            putExtra("activeCount", activeCount)
            putExtra("title", title)
          }
          // From API 26 a service must be started through startForegroundService, so ContextCompat
          // is used there. Older versions use a plain startService.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(applicationContext, serviceIntent)
          } else {
            applicationContext.startService(serviceIntent)
          }
          result.success(null)
        } catch (exception: Exception) {
          result.error("foreground_service", exception.message, null)
        }
      }
      "isAndroidPackage" -> {
        // The path comes as the raw arguments. Anything that is not a String answers false without
        // touching the file system.
        val path = call.arguments as? String
        result.success(path != null && MainActivity.isAndroidPackage(File(path)))
      }
      "shareFile" -> {
        val path = call.argument<String>("path")
        val mimeType = call.argument<String>("mimeType")
        val title = call.argument<String>("title")
          ?: LocalizedText.translate("分享文件", "Share file")
        var shared = false
        if (path != null && !path.isBlank()) {
          val file = File(path)
          if (file.exists()) {
            val uri = try {
              // FileProvider throws IllegalArgumentException when the file lies outside the paths
              // configured for this authority. That case yields no URI, so the call answers false.
              FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
            } catch (_: IllegalArgumentException) {
              null
            }
            if (uri != null) {
              val intent = Intent(Intent.ACTION_SEND)
              // Parameters after ';' are removed, and values without '/' or equal to
              // application/octet-stream are dropped. For example, "text/plain; charset=utf-8"
              // becomes "text/plain".
              val requestedType = mimeType?.substringBefore(';')?.trim()
                ?.takeIf { it.contains('/') && it != "application/octet-stream" }
              val guessedType = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(file.extension.lowercase(Locale.ROOT))
                ?: URLConnection.guessContentTypeFromName(file.name)
              intent.type = guessedType ?: requestedType ?: "*/*"
              intent.putExtra(Intent.EXTRA_STREAM, uri)
              // The read grant is set on both the inner intent and the chooser, so the app picked
              // from the chooser can open the content URI.
              intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
              shared = try {
                activity.startActivity(
                  Intent.createChooser(intent, title).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION),
                )
                true
              } catch (_: Exception) {
                false
              }
            }
          }
        }
        result.success(shared)
      }
      "setScreenBrightness" -> {
        // A missing value leaves brightness unchanged, but the call still answers success.
        val value = call.argument<Double>("value")
        if (value != null) {
          activity.setScreenBrightness(value.toFloat())
        }
        result.success(null)
      }
      "openChannelStore" -> {
        // Each channel maps to an ordered list of store packages. An unknown channel gets an empty
        // list and answers false.
        val stores = when (activity.getChannel()) {
          "oppo" -> listOf("com.heytap.market", "com.oppo.market")
          "baidu" -> listOf("com.baidu.appsearch")
          "honor" -> listOf("com.hihonor.appmarket")
          else -> emptyList()
        }
        var opened = false
        for (store in stores) {
          try {
            // The same details URI is aimed at each store package in turn. A missing store or a
            // SecurityException moves on to the next one, and the first launch that succeeds stops
            // the loop.
            activity.startActivity(
              Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.vallanex.llq")).setPackage(store),
            )
            opened = true
            break
          } catch (_: ActivityNotFoundException) {
          } catch (_: SecurityException) {
          }
        }
        result.success(opened)
      }
      "startRingtone" -> {
        val path = call.argument<String>("path")
        // Any current ringtone is stopped first, so a blank or missing path simply silences
        // playback and still answers success.
        activity.stopRingtone()
        if (path != null && !path.isBlank() && File(path).exists()) {
          try {
            val player = MediaPlayer()
            // Stored at once, so stopRingtone in the catch also releases a player that fails below.
            activity.ringtonePlayer = player
            player.setAudioAttributes(
              AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build(),
            )
            player.setDataSource(path)
            player.isLooping = true
            // prepare() runs synchronously on this thread before start(). Any failure in setup or
            // start releases the player through stopRingtone, and the Dart side still gets null.
            player.prepare()
            player.start()
          } catch (_: Exception) {
            activity.stopRingtone()
          }
        }
        result.success(null)
      }
      "saveImagesToGallery" -> {
        // The false flag marks an image save, while saveVideosToGallery passes true. The saver
        // receives the Result and answers it. A missing list becomes an empty one.
        activity.gallerySaver.value.save(call.argument<List<String>>("paths") ?: emptyList(), false, result)
      }
      "getScreenYDpi" -> {
        // The vertical DPI is widened from float to double for the channel.
        result.success(activity.resources.displayMetrics.ydpi.toDouble())
      }
      "openFile" -> {
        val path = call.argument<String>("path")
        val mimeType = call.argument<String>("mimeType")
        var opened = false
        if (path != null && !path.isBlank()) {
          // Under the "google" channel, a file counts as a package if any test matches: an .apk
          // extension, a MIME type whose base is the package-archive type, or the content check.
          // Then nothing opens and the call answers false. With a null mimeType, the null-safe
          // equals gives false, so that test passes.
          val file = File(path)
          // The "google" channel does not open Android packages.
          if (file.exists() && (activity.getChannel() != "google" ||
              !file.extension.equals("apk", ignoreCase = true) &&
              !(mimeType?.substringBefore(';')).equals("application/vnd.android.package-archive", ignoreCase = true) &&
              !MainActivity.isAndroidPackage(file))
          ) {
            val uri = try {
              FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
            } catch (_: IllegalArgumentException) {
              null
            }
            if (uri != null) {
              // Candidate types, most specific first.
              val candidates = LinkedHashSet<String>()
              val guessedType = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(file.extension.lowercase(Locale.ROOT))
                ?: URLConnection.guessContentTypeFromName(file.name)
              if (guessedType != null) {
                candidates.add(guessedType)
              }
              val requestedType = mimeType?.substringBefore(';')?.trim()
              if (requestedType != null && requestedType.contains('/')) {
                candidates.add(requestedType)
              }
              val firstType = candidates.firstOrNull()
              if (firstType != null) {
                val family = firstType.substringBefore('/').takeUnless { it == "application" || it == "*" }
                if (family != null) {
                  candidates.add("$family/*")
                }
              }
              candidates.add("application/octet-stream")
              // APKs are only offered when the app may request package installs.
              val canInstall = try {
                // The app's own requested permissions are read from its package info. If
                // REQUEST_INSTALL_PACKAGES is absent, or the lookup fails, the package-archive
                // type is taken out of the candidates.
                activity.packageManager
                  .getPackageInfo(activity.packageName, PackageManager.GET_PERMISSIONS)
                  .requestedPermissions
                  ?.contains("android.permission.REQUEST_INSTALL_PACKAGES") == true
              } catch (_: PackageManager.NameNotFoundException) {
                false
              }
              if (!canInstall) {
                candidates.remove("application/vnd.android.package-archive")
              }
              for (type in candidates.toList()) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(uri, type)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // Each candidate gets its own view intent with a read grant. A type with no
                // handler moves on to the next one, but any other exception stops the loop and
                // leaves opened false.
                try {
                  activity.startActivity(intent)
                  opened = true
                  break
                } catch (_: ActivityNotFoundException) {
                } catch (_: Exception) {
                  break
                }
              }
            }
          }
        }
        result.success(opened)
      }
      "getScreenBrightness" -> {
        // A window brightness of 0 or more is an explicit override in the 0 to 1 range and is
        // returned as is. A negative value means no override, so the system setting is read
        // instead.
        val windowBrightness = activity.window.attributes.screenBrightness
        var brightness: Double
        if (windowBrightness >= 0f) {
          brightness = windowBrightness.toDouble()
        } else {
          brightness = 0.5
          try {
            // The system setting runs from 0 to 255 and is scaled into 0 to 1. For example, 128
            // gives about 0.502. If reading it throws, the value stays at 0.5.
            brightness = MathUtil.clampToUnit(
              Settings.System.getInt(activity.contentResolver, Settings.System.SCREEN_BRIGHTNESS) / 255.0,
            )
          } catch (_: Throwable) {
          }
        }
        result.success(brightness)
      }
      "getAppInfo" -> {
        // Version and build number are fixed literals in this map, not read from the package
        // manager. Only the channel comes from the activity.
        result.success(
          mapOf(
            "version" to "1.2.5",
            "buildNumber" to "1000026",
            "channel" to activity.getChannel(),
          ),
        )
      }
      "setAppearanceMode" -> {
        val mode = call.argument<String>("mode") ?: "system"
        val darkMode = call.argument<Boolean>("darkMode") ?: false
        // The theme, the saved mode and the activity's dark mode all follow the darkMode argument.
        // The mode string is saved on its own under "appearance".
        activity.setTheme(if (darkMode) R.style.LaunchTheme_Dark else R.style.LaunchTheme_Light)
        activity.getSharedPreferences("appearance", Context.MODE_PRIVATE).edit().putString("mode", mode).apply()
        activity.applyDarkMode(darkMode)
        val nightFlag = if (darkMode) Configuration.UI_MODE_NIGHT_YES else Configuration.UI_MODE_NIGHT_NO
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
          val uiModeManager = activity.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
          // From API 31 the app night mode is set through UiModeManager. "dark" and "light" map
          // directly, and any other value, "system" included, maps to automatic.
          uiModeManager.setApplicationNightMode(
            when (mode) {
              "dark" -> UiModeManager.MODE_NIGHT_YES
              "light" -> UiModeManager.MODE_NIGHT_NO
              else -> UiModeManager.MODE_NIGHT_AUTO
            },
          )
          SplashScreenHelper.update(activity.splashScreen)
        } else {
          // Before API 31, "system" takes the night bits from the application context's current
          // configuration, and any other mode uses the darkMode flag.
          val night = if (mode == "system") {
            activity.applicationContext.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
          } else {
            nightFlag
          }
          val configuration = Configuration(activity.resources.configuration)
          // Only the night bits are replaced. For example, uiMode 0x21 (normal type, night yes)
          // masked with ~0x30 gives 0x01, and OR with night-no 0x10 gives 0x11.
          configuration.uiMode = configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv() or night
          activity.resources.updateConfiguration(configuration, activity.resources.displayMetrics)
        }
        result.success(null)
      }
      "setPrivacyConsent" -> {
        // Only a Boolean true counts as consent. This field is what the profile restart branch
        // checks before switching.
        activity.privacyConsentAccepted = call.argument<Any>("accepted") == true
        result.success(null)
      }
      "showDownloadNotificationRationale" -> {
        // A finishing or destroyed activity cannot host the dialog, so the answer "later" is sent
        // at once.
        if (activity.isFinishing || activity.isDestroyed) {
          result.success("later")
          return
        }
        val answered = Ref.BooleanRef()
        // One ReplyCallback and one flag are shared by both buttons and by the cancel and dismiss
        // listeners, so every way of closing the dialog goes through the same object holding the
        // Result.
        val reply = ReplyCallback(answered, 1, result)
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The layout must contain rationale_never and rationale_continue, or the non-null
        // assertions below throw before the dialog is shown.
        dialog.setContentView(R.layout.dialog_download_rationale)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        MainActivity.prepareDialogDecor(dialog.window!!.decorView)
        dialog.findViewById<TextView>(R.id.rationale_never)!!.setOnClickListener(DialogClickListener(reply, dialog, 0))
        dialog.findViewById<TextView>(R.id.rationale_continue)!!.setOnClickListener(DialogClickListener(reply, dialog, 1))
        dialog.setOnCancelListener(DialogCancelListener(reply))
        dialog.setOnDismissListener(DialogDismissListener(reply))
        dialog.show()
        val dialogWindow = dialog.window
        if (dialogWindow != null) {
          dialogWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
          dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
          val attributes = dialogWindow.attributes
          attributes.gravity = Gravity.CENTER
          // The background dims more in night mode, at 0.64, and less otherwise, at 0.42.
          attributes.dimAmount =
            if ((activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
              0.64f
            } else {
              0.42f
            }
          dialogWindow.attributes = attributes
          // The width is the screen width minus 24dp on each side, capped at 380dp. For example,
          // at density 2.75 on 1080px the margin is 66, the cap 1045 and the width 948. At density
          // 2.0 on 1600px the cap of 760 applies.
          val margin = (24 * activity.resources.displayMetrics.density).toInt()
          val maxWidth = (380 * activity.resources.displayMetrics.density).toInt()
          val availableWidth = activity.resources.displayMetrics.widthPixels - margin * 2
          dialogWindow.setLayout(
            if (availableWidth <= maxWidth) availableWidth else maxWidth,
            ViewGroup.LayoutParams.WRAP_CONTENT,
          )
        }
      }
      "getShareDeviceInfo" -> {
        // The vendor build class is probed by reflection. A missing class or method, a linkage
        // error or a security refusal all give false, and a null brand also compares as false.
        val isHarmonyOs = try {
          val osBrand = Class.forName("com.huawei.system.BuildEx").getMethod("getOsBrand").invoke(null)
          osBrand?.toString().equals("harmony", ignoreCase = true)
        } catch (_: ReflectiveOperationException) {
          false
        } catch (_: LinkageError) {
          false
        } catch (_: SecurityException) {
          false
        }
        result.success(
          mapOf(
            "platform" to "android",
            "brand" to Build.BRAND,
            "manufacturer" to Build.MANUFACTURER,
            "model" to Build.MODEL,
            "isHarmonyOS" to isHarmonyOs,
          ),
        )
      }
      "getDeviceFormFactor" -> {
        // A smallest width of 600dp or more counts as a tablet. For example, 411dp answers
        // "phone".
        result.success(
          if (activity.applicationContext.resources.configuration.smallestScreenWidthDp >= 600) "tablet" else "phone",
        )
      }
      "setAppLanguage" -> {
        val applicationContext = activity.applicationContext
        val tag = call.argument<String>("tag") ?: "en"
        val messages = call.argument<Map<String, String>>("messages") ?: emptyMap()
        // The in-memory tag and messages are set first, then saved asynchronously with apply(),
        // with the messages map stored as a JSON object string.
        AppLanguage.languageTag = tag
        AppLanguage.messages = messages
        applicationContext.getSharedPreferences("app_ui_language", Context.MODE_PRIVATE).edit()
          .putString("tag", AppLanguage.languageTag)
          .putString("messages", JSONObject(messages).toString())
          .apply()
        result.success(null)
      }
      "getSystemVolume" -> {
        // The answer is -1.0 when there is no audio service or the music stream reports a maximum
        // of 0. Otherwise it is a ratio, for example 7 of 15 gives about 0.467.
        val audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        var volume = -1.0
        if (audioManager != null) {
          val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
          if (maxVolume > 0) {
            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toDouble() / maxVolume
          }
        }
        result.success(volume)
      }
      "saveVideosToGallery" -> {
        activity.gallerySaver.value.save(call.argument<List<String>>("paths") ?: emptyList(), true, result)
      }
      "getChannel" -> {
        result.success(activity.getChannel())
      }
      "stopRingtone" -> {
        activity.stopRingtone()
        result.success(null)
      }
      "setSystemVolume" -> {
        val value = call.argument<Double>("value") ?: 0.0
        val audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        if (audioManager != null) {
          val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
          if (maxVolume > 0) {
            // The value is clamped to 0 to 1, then scaled and rounded. For example, 0.5 with a
            // maximum of 15 gives 7.5, which rounds to 8. A missing value becomes 0.0, which sets
            // index 0.
            val index = Math.round(MathUtil.clampToUnit(value) * maxVolume).toInt()
            try {
              // A SecurityException from setStreamVolume is ignored, so the call answers success
              // even when the volume did not change.
              audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0)
            } catch (_: SecurityException) {
            }
          }
        }
        result.success(null)
      }
      "moveToBackground" -> {
        // Passing true moves the whole task to the back even when this activity is not its root.
        activity.moveTaskToBack(true)
        result.success(null)
      }
      else -> result.notImplemented()
    }
  }
}
