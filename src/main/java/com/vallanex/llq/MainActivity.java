/*
 * Hosts the Flutter UI and connects it to Android. configureFlutterEngine registers ten method
 * channels, nine of them served by MethodCallRouter instances that differ only by an index, plus a
 * light-sensor event channel. Intents carrying text, a search or a link are turned by
 * handleIntentData into argument maps for a callback, and they wait in pendingIntent while
 * flutterReady is false. Pending Flutter replies are held in fields and answered from lifecycle
 * callbacks: Google sign-in in onNewIntent once the redirect's state matches oauthState, and
 * file-pick and media-save replies in onActivityResult, with the file work moved to new threads.
 * Helpers build file names, read the distribution channel from the APK, and set window brightness
 * and background color.
 */
package com.vallanex.llq;

import app.bridge.ActivitySupplier;
import app.bridge.AmbientLightHandler;
import app.bridge.AppLanguage;
import app.bridge.MediaSaver;
import app.bridge.MethodCallRouter;
import app.bridge.ProfileRelayBinder;
import app.bridge.SaveRequest;
import app.bridge.dispatch.BackgroundTask;
import app.emoji.DispatchTask;
import com.meituan.android.walle.ChannelReader;
import app.core.Closeables;

import app.callback.CallbackAdapter;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import kotlin.jvm.internal.Intrinsics;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import analytics.BaiduAnalyticsHandler;
import com.meituan.android.walle.ChannelInfo;
import io.flutter.plugin.common.EventChannel;
import io.flutter.embedding.engine.dart.DartExecutor;
import kotlin.jvm.functions.Function1;

import io.flutter.plugins.GeneratedPluginRegistrant;

import kotlin.text.StringsKt;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.android.FlutterActivityAndFragmentDelegate;

import io.flutter.embedding.engine.FlutterEngine;

import io.flutter.plugin.common.BinaryMessenger;

import org.json.JSONException;
import org.json.JSONObject;

import io.flutter.plugin.common.MethodChannel;

public final class MainActivity extends FlutterActivity {
    /**
     * MIME types, mostly web page, script, text and image types, filled once by the static
     * initializer below.
     */
    public static final Set allowedMimeTypes;
    /**
     * Lowercase extensions without the leading dot, for the same kinds of web, text and image
     * files.
     */
    public static final Set allowedExtensions;
    /**
     * These four names are kept in fields because configureFlutterEngine reads them; the other
     * channel names are written inline there.
     */
    public final String externalChannel;
    public final String appChannel;
    public final String documentsChannel;
    public final String mediaHttpChannel;
    public final ProfileRelayBinder sourceBinder;
    public final Lazy<MediaSaver> gallerySaver;
    /**
     * Player that stopRingtone stops, releases and clears, and onDestroy calls stopRingtone; null
     * when no player is held.
     */
    public MediaPlayer ringtonePlayer;
    /**
     * Pending reply for a file pick. onActivityResult with code 20897 clears it before replying,
     * and results that arrive while it is null are ignored.
     */
    public MethodChannel.Result filePickResult;
    /**
     * Only the documents channel is stored; the other channels exist only as handler
     * registrations.
     */
    public MethodChannel methodChannel;
    /**
     * Pending reply for Google sign-in, answered in onNewIntent with the full redirect URI string
     * when its state query parameter equals oauthState; both fields are then cleared.
     */
    public MethodChannel.Result googleAuthResult;
    public String oauthState;
    /**
     * True when onCreate received saved state; configureFlutterEngine then does not queue the
     * launch intent.
     */
    public boolean restored;
    public boolean privacyConsentAccepted;
    public boolean profileSwitchInProgress;
    /**
     * While false, onNewIntent stores text or link intents in pendingIntent instead of handling
     * them, and a newer intent replaces one already waiting.
     */
    public boolean flutterReady;
    /**
     * Starts true and is overwritten by applyDarkMode, which onCreate calls.
     */
    public boolean darkMode;
    public Intent pendingIntent;

    static {
        allowedMimeTypes = ArraysKt.toSet(new String[]{"text/html", "application/xhtml+xml", "application/vnd.wap.xhtml+xml", "text/plain", "text/css", "text/javascript", "application/javascript", "application/json", "application/xml", "text/xml", "image/svg+xml", "image/jpeg", "image/png", "image/gif", "image/webp", "image/bmp", "image/x-icon", "image/vnd.microsoft.icon", "image/avif"});
        allowedExtensions = ArraysKt.toSet(new String[]{"html", "htm", "xhtml", "shtml", "txt", "text", "log", "css", "js", "mjs", "json", "xml", "svg", "jpg", "jpeg", "png", "gif", "webp", "bmp", "ico", "avif"});
    }

    public MainActivity() {
        this.externalChannel = "com.vallanex.llq/external";
        this.appChannel = "com.vallanex.llq/app";
        this.documentsChannel = "com.vallanex.llq/documents";
        this.mediaHttpChannel = "com.vallanex.llq/media_http";
        this.darkMode = true;
        this.sourceBinder = new ProfileRelayBinder(this);
        // Its MediaSaver is created on first use, by the save calls or onActivityResult.
        this.gallerySaver = LazyKt.lazy(new ActivitySupplier(this, 1));
    }

    // 二进制 AndroidManifest.xml 以字节 03 00 08 00 开头
    public static boolean isAndroidPackage(final File file) {
        // Any IOException from opening the archive, finding the entry or reading it ends in false.
        // Other Throwables are passed to Closeables.closeFinally with the open stream or archive
        // and then rethrown.
        ZipFile zip;
        try {
            zip = new ZipFile(file);
        } catch (final IOException ex) {
            return false;
        }
        try {
            boolean isApk;
            try {
                final ZipEntry entry = zip.getEntry("AndroidManifest.xml");
                if (entry == null) {
                    isApk = false;
                } else {
                    final InputStream stream = zip.getInputStream(entry);
                    boolean header;
                    try {
                        // The && chain stops at the first mismatched byte, and read() returns -1
                        // at end of stream, so an entry shorter than four bytes fails. A
                        // plain-text manifest starting with '<' (0x3C) gives false.
                        header = stream.read() == 3 && stream.read() == 0 && stream.read() == 8 && stream.read() == 0;
                    } catch (final Throwable readError) {
                        Closeables.closeFinally(stream, readError);
                        throw readError;
                    }
                    stream.close();
                    isApk = header;
                }
            } catch (final Throwable error) {
                Closeables.closeFinally(zip, error);
                throw error;
            }
            zip.close();
            return isApk;
        } catch (final IOException ex) {
            return false;
        }
    }

    /**
     * Selects intents to forward to Flutter. WEB_SEARCH and PROCESS_TEXT always qualify. SEND
     * qualifies only when its type starts with text/, compared case-sensitively, and VIEW only
     * when it carries a data URI. A null intent, a null action or any other action gives false, so
     * a SEND carrying only a stream is not selected here.
     */
    public static boolean isTextOrLinkIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "android.intent.action.WEB_SEARCH":
                    case "android.intent.action.PROCESS_TEXT":
                        return true;
                    case "android.intent.action.SEND": {
                        final String type = intent.getType();
                        if (type != null && StringsKt.startsWith(type, "text/", false)) {
                            return true;
                        }
                        return false;
                    }
                    case "android.intent.action.VIEW": {
                        if (intent.getData() != null) {
                            return true;
                        }
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Replaces disallowed characters with '_', cuts leading and trailing '.' and '_', caps the
     * rest at 120 characters, turns empty into document, and adds the MimeTypeMap extension for
     * mimeType when the name has no dot. Example: ../My Report?.pdf becomes .._My_Report_.pdf,
     * then My_Report_.pdf, which already has a dot. Likewise ___ with application/pdf becomes
     * empty, then document, then document.pdf.
     */
    public static String sanitizeFileName(final String name, final String mimeType) {
        final Pattern compile = Pattern.compile("[^A-Za-z0-9._-]");
        Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
        final String safeName = compile.matcher(name).replaceAll("_");
        Intrinsics.checkNotNullExpressionValue(safeName, "replaceAll(...)");
        final char[] trimChars = {'.', '_'};
        // 去掉首尾的 '.' 与 '_'
        int start = 0;
        int end = safeName.length() - 1;
        boolean startFound = false;
        // Two-phase scan: start advances over '.' and '_', and the first other character switches
        // to walking end backwards. If every character is trimmable, start passes end and the
        // substring is empty.
        while (start <= end) {
            final char ch = safeName.charAt(!startFound ? start : end);
            int index = -1;
            for (int j = 0; j < 2; ++j) {
                if (ch == trimChars[j]) {
                    index = j;
                    break;
                }
            }
            final boolean matches = index >= 0;
            if (!startFound) {
                if (!matches) {
                    startFound = true;
                }
                else {
                    ++start;
                }
            }
            else {
                if (!matches) {
                    break;
                }
                --end;
            }
        }
        final String truncated = StringsKt.take(safeName.subSequence(start, end + 1).toString(), 120);
        final String fileName = (truncated.length() == 0) ? "document" : truncated;
        final String extension;
        // Any dot counts as an extension, so a.b keeps b. When MimeTypeMap has no entry, or only a
        // blank one, for mimeType, the name is returned without an extension.
        if (fileName.indexOf('.') < 0) {
            String extensionFromMimeType;
            if ((extensionFromMimeType = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)) != null && !StringsKt.isBlank(extensionFromMimeType)) {
                extension = extensionFromMimeType;
            }
            else {
                extension = null;
            }
            if (extension != null) {
                return fileName + "." + extension;
            }
        }
        return fileName;
    }

    /**
     * Rewrites each TextView's text for the current app language and recurses into every ViewGroup
     * child. The text is first looked up forward in builtInMessages, falling back to itself. For
     * zh-Hans, the key of the first entry whose value equals that result is shown. Otherwise,
     * messages is tried with the __native__: prefix on the result, then with the raw text.
     * Example: if builtInMessages maps A to B, a view showing A or B shows A under zh-Hans, and
     * elsewhere shows the messages entry for __native__:B when one exists.
     */
    public static final void prepareDialogDecor(final View view) {
        if (view instanceof TextView) {
            final TextView textView = (TextView)view;
            final String text = textView.getText().toString().replace("\\'", "'");
            final Map defaultMessages = (Map)AppLanguage.builtInMessages;
            final String found = (String)defaultMessages.get(text);
            String translated;
            if ((translated = found) == null) {
                translated = text;
            }
            if (AppLanguage.languageTag.equals("zh-Hans")) {
                // Linear search in the map's iteration order. With duplicate values the first
                // matching entry wins, and no match leaves the text unchanged.
                final Iterator iterator = defaultMessages.entrySet().iterator();
                Object next;
                while (true) {
                    if (iterator.hasNext()) {
                        next = iterator.next();
                        if (Intrinsics.areEqual(((Map.Entry)next).getValue(), translated)) {
                            break;
                        }
                        continue;
                    }
                    else {
                        next = null;
                        break;
                    }
                }
                final Map.Entry entry = (Map.Entry)next;
                String key = text;
                if (entry != null) {
                    final String entryKey = (String)entry.getKey();
                    if (entryKey != null) {
                        key = entryKey;
                    }
                }
                textView.setText(key);
            }
            else {
                Object value = AppLanguage.messages.get("__native__:".concat(translated));
                String localized;
                if ((localized = (String)value) == null) {
                    value = AppLanguage.messages.get(text);
                    localized = text;
                    if (value != null) {
                        localized = (String)value;
                    }
                }
                textView.setText(localized);
            }
        }
        if (view instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup)view;
            for (int childCount = viewGroup.getChildCount(), i = 0; i < childCount; ++i) {
                final View child = viewGroup.getChildAt(i);
                Intrinsics.checkNotNullExpressionValue(child, "getChildAt(...)");
                prepareDialogDecor(child);
            }
        }
    }

    /**
     * Returns trimmed text plus searchOnly as the string true or false; for example, "  cats "
     * with true gives text=cats and searchOnly=true. Null, empty or whitespace-only input gives
     * null, which handleIntentData passes straight to its callback.
     */
    public static Map buildSearchArgs(final CharSequence charSequence, final boolean searchOnly) {
        String text;
        if (charSequence != null) {
            final String string = charSequence.toString();
            String trimmed;
            if (string == null) {
                trimmed = null;
            }
            else {
                trimmed = StringsKt.trim(string).toString();
            }
            text = trimmed;
        }
        else {
            text = null;
        }
        if (text == null) {
            text = "";
        }
        if (text.length() == 0) {
            return null;
        }
        return MapsKt.mapOf(new Pair[] { new Pair("text", text), new Pair("searchOnly", String.valueOf(searchOnly)) });
    }

    @Override
    public final void configureFlutterEngine(final FlutterEngine flutterEngine) {
        Intrinsics.checkNotNullParameter(flutterEngine, "flutterEngine");
        final FlutterActivityAndFragmentDelegate delegate = this.delegate;
        if (delegate == null) {
            // Plugins are registered here unless the engine came from the host, which registers
            // them itself.
            GeneratedPluginRegistrant.registerWith(flutterEngine);
        }
        else {
            if (!delegate.isFlutterEngineFromHost()) {
                GeneratedPluginRegistrant.registerWith(flutterEngine);
            }
        }
        final DartExecutor executor = flutterEngine.getDartExecutor();
        // The nine MethodCallRouter instances created below are all bound to this activity and use
        // indices 0 to 8, each exactly once.
        new MethodChannel(executor.getBinaryMessenger(), "com.vallanex.llq/google_auth").setMethodCallHandler(new MethodCallRouter(this, 8));
        final Context applicationContext = this.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        final BinaryMessenger binaryMessenger = executor.getBinaryMessenger();
        Intrinsics.checkNotNullExpressionValue(binaryMessenger, "getBinaryMessenger(...)");
        new MethodChannel(binaryMessenger, "com.vallanex.llq/baidu_analytics").setMethodCallHandler(new BaiduAnalyticsHandler(applicationContext));
        new MethodChannel(binaryMessenger, "com.vallanex.llq/network_language").setMethodCallHandler(new MethodCallRouter(this, 0));
        new MethodChannel(binaryMessenger, "com.vallanex.llq/environment_crypto").setMethodCallHandler(new MethodCallRouter(this, 1));
        new MethodChannel(binaryMessenger, "com.vallanex.llq/profile_process").setMethodCallHandler(new MethodCallRouter(this, 2));
        new MethodChannel(binaryMessenger, this.externalChannel).setMethodCallHandler(new MethodCallRouter(this, 3));
        new MethodChannel(binaryMessenger, this.appChannel).setMethodCallHandler(new MethodCallRouter(this, 4));
        new MethodChannel(binaryMessenger, "com.vallanex.llq/network_region").setMethodCallHandler(new MethodCallRouter(this, 5));
        new MethodChannel(binaryMessenger, this.mediaHttpChannel).setMethodCallHandler(new MethodCallRouter(this, 6));
        final MethodChannel methodChannel = new MethodChannel(binaryMessenger, this.documentsChannel);
        methodChannel.setMethodCallHandler(new MethodCallRouter(this, 7));
        this.methodChannel = methodChannel;
        // A text or link launch intent is queued only on a fresh start. When the activity is
        // recreated from saved state, restored is true and the launch intent is left alone.
        if (!this.restored) {
            final Intent intent = this.getIntent();
            if (isTextOrLinkIntent(intent)) {
                this.pendingIntent = this.getIntent();
            }
        }
        // Light readings reach Flutter as an event stream; its handler gets an ActivitySupplier
        // with index 0, while the lazy saver's supplier uses index 1.
        new EventChannel(binaryMessenger, "com.vallanex.llq/light_sensor").setStreamHandler(new AmbientLightHandler(this, new ActivitySupplier(this, 0)));
    }

    /**
     * Reads the raw channel JSON stored in the APK through Walle's ChannelReader, copies it into a
     * map and takes the channel key. A missing source path, missing or unparsable JSON, absent key
     * or blank value yields gw. For example, {"channel":"store1"} returns store1 and {"channel":"
     * "} returns gw.
     */
    public final String getChannel() {
        final Context applicationContext = this.getApplicationContext();
        String sourceDir;
        // A failure while reading ApplicationInfo is treated like an empty path.
        try {
            final ApplicationInfo applicationInfo = applicationContext.getApplicationInfo();
            String appSourceDir;
            if (applicationInfo != null) {
                appSourceDir = applicationInfo.sourceDir;
            }
            else {
                appSourceDir = null;
            }
            sourceDir = appSourceDir;
        }
        catch (final Throwable ex) {
            sourceDir = null;
        }
        ChannelInfo readChannelInfo;
        if (TextUtils.isEmpty(sourceDir)) {
            readChannelInfo = null;
        }
        else {
            final File apkFile = new File(sourceDir);
            Map<String, String> readChannelMap = null;
            // The labeled block lets a fully parsed map skip the reset below. A null raw string,
            // or a JSONException (printed via printStackTrace), falls through and leaves the map
            // null.
            parseChannelJson: {
                try {
                    final String channelJson = ChannelReader.getRaw(apkFile);
                    if (channelJson != null) {
                        final JSONObject jsonObject = new JSONObject(channelJson);
                        final Iterator<String> keys = jsonObject.keys();
                        final HashMap<String, String> channelMap = new HashMap<String, String>();
                        while (keys.hasNext()) {
                            final String key = keys.next().toString();
                            channelMap.put(key, jsonObject.getString(key));
                        }
                        readChannelMap = channelMap;
                        break parseChannelJson;
                    }
                }
                catch (final JSONException ex) {
                    ex.printStackTrace();
                }
                readChannelMap = null;
            }
            final Map<String, String> map = readChannelMap;
            if (map != null) {
                final String channel = map.get("channel");
                map.remove("channel");
                readChannelInfo = new ChannelInfo(1, channel, false);
            }
            else {
                readChannelInfo = null;
            }
        }
        String channel;
        if (readChannelInfo == null) {
            channel = null;
        }
        else {
            channel = readChannelInfo.channel;
        }
        String nonBlank;
        if (channel != null) {
            if (StringsKt.isBlank(channel)) {
                nonBlank = null;
            }
            else {
                nonBlank = channel;
            }
            channel = nonBlank;
            if (nonBlank != null) {
                return channel;
            }
        }
        return "gw";
    }

    // 20898：保存媒体的目标选择结果；20897：选择文件结果
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // getValue runs before the request code is checked, so the lazy MediaSaver is created for
        // every result this activity receives, including results passed on to the superclass.
        final MediaSaver mediaSaver = this.gallerySaver.getValue();
        if (requestCode == 20898) {
            final SaveRequest pendingRequest = mediaSaver.pendingRequest;
            // With no save request pending, the result is dropped.
            if (pendingRequest == null) {
                return;
            }
            Uri data;
            if (intent != null) {
                data = intent.getData();
            }
            else {
                data = null;
            }
            // Saving runs on a new thread, while a cancel clears pendingRequest and answers the
            // request right away.
            if (resultCode == RESULT_OK && data != null) {
                new Thread(new DispatchTask(pendingRequest, data, mediaSaver, 6)).start();
            }
            else {
                mediaSaver.pendingRequest = null;
                pendingRequest.result.success(MediaSaver.resultMap(0, false, true));
            }
        }
        else {
            if (requestCode != 20897) {
                super.onActivityResult(requestCode, resultCode, intent);
                return;
            }
            final MethodChannel.Result filePickResult = this.filePickResult;
            if (filePickResult == null) {
                return;
            }
            // Cleared before replying, so a later result for the same code finds null and does not
            // answer this Result a second time.
            this.filePickResult = null;
            if (resultCode == RESULT_OK && intent != null) {
                final ArrayList<Uri> list = new ArrayList<Uri>();
                // Multi-select results arrive as ClipData items. A single pick may come only
                // through getData, which is used when ClipData gave nothing.
                final ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    for (int itemCount = clipData.getItemCount(), i = 0; i < itemCount; ++i) {
                        final Uri uri = clipData.getItemAt(i).getUri();
                        Intrinsics.checkNotNullExpressionValue(uri, "getUri(...)");
                        list.add(uri);
                    }
                }
                if (list.isEmpty()) {
                    final Uri singleData = intent.getData();
                    if (singleData != null) {
                        list.add(singleData);
                    }
                }
                // An empty list means the picker succeeded with no URIs. One or more URIs go to a
                // background thread, and a cancel or missing intent gets null below.
                if (list.isEmpty()) {
                    filePickResult.success(CollectionsKt.emptyList());
                }
                else {
                    new Thread(new DispatchTask(this, list, filePickResult, 5)).start();
                }
            }
            else {
                filePickResult.success(null);
            }
        }
    }

    @Override
    public final void onCreate(final Bundle bundle) {
        this.restored = (bundle != null);
        // 读取一次，确保 AppLanguage 已完成类初始化
        final String languageTag = AppLanguage.languageTag;
        final Context applicationContext = this.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        // Messages are loaded before super.onCreate, where FlutterActivity sets up its engine and
        // calls configureFlutterEngine.
        AppLanguage.loadLanguage(applicationContext);
        super.onCreate(bundle);
        final String appearanceMode = this.getSharedPreferences("appearance", MODE_PRIVATE).getString("mode", "system");
        // Dark when mode is "dark", or when mode is not "light" and the night bits of uiMode equal
        // UI_MODE_NIGHT_YES. The default "system" follows the device.
        this.applyDarkMode(Intrinsics.areEqual(appearanceMode, "dark") || !Intrinsics.areEqual(appearanceMode, "light") && (this.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
    }

    @Override
    public final void onDestroy() {
        // Releases any held ringtone player before the superclass teardown.
        this.stopRingtone();
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(final Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        super.onNewIntent(intent);
        final Uri data = intent.getData();
        oauthRedirect: {
            // A redirect on the app's Google scheme is accepted only when it is hierarchical, has
            // path /oauth and no authority, and oauthState is set. For example, such a URI with
            // state s1, while oauthState is s1, answers googleAuthResult with the whole URI string
            // and clears both fields. A state mismatch leaves the pending sign-in untouched.
            if (Intrinsics.areEqual((data != null) ? data.getScheme() : null, "com.vallanex.llq.google")) {
                // Intents on the redirect scheme that fail these checks are dropped entirely: they
                // are neither stored with setIntent nor handled as links.
                if (data.isHierarchical() && Intrinsics.areEqual(data.getPath(), "/oauth") && data.getAuthority() == null && this.oauthState != null) {
                    if (Intrinsics.areEqual(data.getQueryParameter("state"), this.oauthState)) {
                        final MethodChannel.Result googleAuthResult = this.googleAuthResult;
                        if (googleAuthResult != null) {
                            googleAuthResult.success(data.toString());
                        }
                        this.googleAuthResult = null;
                        this.oauthState = null;
                    }
                    break oauthRedirect;
                }
            }
            else {
                // setIntent makes getIntent return this newest intent.
                this.setIntent(intent);
                if (isTextOrLinkIntent(intent)) {
                    if (!this.flutterReady) {
                        this.pendingIntent = intent;
                    }
                    else {
                        this.handleIntentData(intent, new CallbackAdapter(9, this));
                    }
                }
            }
        }
    }

    /**
     * Uses the provider's display name, or image, replaces disallowed characters with '_', and
     * adds a MIME-derived extension, or jpg, when there is no dot. It then prefixes the hex of
     * uri.toString().hashCode(), so equal display names from different URIs usually differ.
     * Example: display name my photo with type image/png gives <hex>_my_photo.png. Unlike
     * sanitizeFileName, it does no trimming and has no length cap.
     */
    public final String buildUriFileName(final Uri uri) {
        String name;
        final String displayName = name = this.queryDisplayName(uri);
        if (displayName == null) {
            name = "image";
        }
        final Pattern compile = Pattern.compile("[^A-Za-z0-9._-]");
        Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
        final String safeName = compile.matcher(name).replaceAll("_");
        Intrinsics.checkNotNullExpressionValue(safeName, "replaceAll(...)");
        String fileName = safeName;
        if (safeName.indexOf('.') < 0) {
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(this.getContentResolver().getType(uri));
            if (extension == null) {
                extension = "jpg";
            }
            fileName = fileName + "." + extension;
        }
        return Integer.toHexString(uri.toString().hashCode()) + "_" + fileName;
    }

    /**
     * Asks the content resolver for the _display_name column. A null cursor, no rows, or a null or
     * blank value gives null, as does any Exception from the query or the read. The cursor is
     * closed on the normal path and handed to Closeables.closeFinally on failure.
     */
    public final String queryDisplayName(final Uri uri) {
        try {
            final Cursor cursor = this.getContentResolver().query(uri, new String[] { "_display_name" }, null, null, null);
            if (cursor == null) {
                return null;
            }
            String displayName;
            try {
                if (cursor.moveToFirst()) {
                    displayName = cursor.getString(0);
                    if (displayName == null || StringsKt.isBlank(displayName)) {
                        displayName = null;
                    }
                }
                else {
                    displayName = null;
                }
            }
            catch (final Throwable error) {
                Closeables.closeFinally(cursor, error);
                throw error;
            }
            cursor.close();
            return displayName;
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * Reports an intent to the callback as a search-argument map, a link map or null, or hands its
     * URI, MIME type and callback to a BackgroundTask on a new thread. SEND prefers non-blank text
     * over a stream, and WEB_SEARCH and PROCESS_TEXT become searchOnly searches. Every other
     * action, VIEW included, is judged by its data URI.
     */
    public final void handleIntentData(final Intent intent, final Function1 callback) {
        final String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case "android.intent.action.SEND": {
                    final CharSequence sharedText = intent.getCharSequenceExtra("android.intent.extra.TEXT");
                    if (sharedText != null && !StringsKt.isBlank(sharedText)) {
                        callback.invoke(buildSearchArgs(sharedText, false));
                        return;
                    }
                    final Uri uri;
                    // From Android 13 the typed getParcelableExtra is used; older releases have
                    // only the untyped form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        uri = intent.getParcelableExtra("android.intent.extra.STREAM", Uri.class);
                    }
                    else {
                        uri = intent.getParcelableExtra("android.intent.extra.STREAM");
                    }
                    if (uri == null) {
                        // A SEND with blank text and no stream reports null.
                        callback.invoke(null);
                        return;
                    }
                    final String type = intent.getType();
                    new Thread(new BackgroundTask(this, uri, type, callback)).start();
                    return;
                }
                case "android.intent.action.WEB_SEARCH": {
                    callback.invoke(buildSearchArgs(intent.getCharSequenceExtra("query"), true));
                    return;
                }
                case "android.intent.action.PROCESS_TEXT": {
                    callback.invoke(buildSearchArgs(intent.getCharSequenceExtra("android.intent.extra.PROCESS_TEXT"), true));
                    return;
                }
                default:
                    break;
            }
        }
        final Uri data = intent.getData();
        if (data == null) {
            callback.invoke(null);
            return;
        }
        String lowerScheme = null;
        final String scheme = data.getScheme();
        if (scheme != null) {
            // Locale.ROOT keeps the lowering independent of the device language, so HTTPS matches
            // http in any locale.
            lowerScheme = scheme.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerScheme, "toLowerCase(...)");
        }
        boolean isWebLink = false;
        if (lowerScheme != null) {
            switch (lowerScheme) {
                case "http":
                case "https":
                    isWebLink = true;
                    break;
                // The zwbrowser scheme counts as a link only with host import; other zwbrowser
                // URIs take the background path.
                case "zwbrowser":
                    isWebLink = Intrinsics.areEqual(data.getHost(), "import");
                    break;
                default:
                    break;
            }
        }
        if (isWebLink) {
            final Pair pair = new Pair("uri", data.toString());
            final String host = data.getHost();
            String name;
            if ((name = host) == null) {
                name = "";
            }
            // Links are reported without fetching anything: uri is the full string, name is the
            // host or empty, and mimeType is always text/html. For example, an https URI with host
            // h gives name h.
            callback.invoke(MapsKt.mapOf(new Pair[] { pair, new Pair("name", name), new Pair("mimeType", "text/html") }));
            return;
        }
        final String type = intent.getType();
        // Non-link data, such as content or file URIs, is processed off the main thread with the
        // intent's declared type, which may be null.
        new Thread(new BackgroundTask(this, data, type, callback)).start();
    }

    /**
     * Clamps the requested brightness for this window. A negative value means follow the system
     * (BRIGHTNESS_OVERRIDE_NONE), values below 0.01 rise to 0.01, and values above 1 drop to 1.
     * For example, 0.005 becomes 0.01, 1.5 becomes 1.0, and -1 restores the system level.
     */
    public final void setScreenBrightness(final float brightness) {
        final WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
        float screenBrightness;
        if (brightness < 0.0f) {
            screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        }
        else if (brightness < 0.01f) {
            screenBrightness = 0.01f;
        }
        else {
            screenBrightness = brightness;
            if (brightness > 1.0f) {
                screenBrightness = 1.0f;
            }
        }
        attributes.screenBrightness = screenBrightness;
        this.getWindow().setAttributes(attributes);
    }

    /**
     * The field is cleared first, so repeat calls do nothing. stop can throw IllegalStateException
     * when the player is not in a state that allows stopping; that exception is ignored so release
     * still runs.
     */
    public final void stopRingtone() {
        final MediaPlayer mediaPlayer = this.ringtonePlayer;
        if (mediaPlayer == null) {
            return;
        }
        this.ringtonePlayer = null;
        try {
            mediaPlayer.stop();
        }
        catch (IllegalStateException ex) {}
        mediaPlayer.release();
    }

    /**
     * Stores the flag and paints both the window background and the content view with the matching
     * launch background color. findViewById can return null, in which case only the window is
     * painted.
     */
    public final void applyDarkMode(final boolean darkMode) {
        this.darkMode = darkMode;
        final int color = this.getColor(darkMode ? R.color.native_launch_background_dark : R.color.native_launch_background);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(color));
        final View contentView = this.findViewById(android.R.id.content);
        if (contentView != null) {
            contentView.setBackgroundColor(color);
        }
    }
}
