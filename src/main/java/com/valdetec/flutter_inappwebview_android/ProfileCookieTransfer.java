/*
 * Moves cookies between Flutter method-channel calls and a WebView profile's cookie store, in both
 * directions. handle picks a CookieManager for the profile, then either exports on a background
 * thread or imports. Export reads the profile's SQLite Cookies file, found through cookieFile, and
 * either rebuilds Set-Cookie headers from raw columns or matches each row to
 * CookieManagerCompat.getCookieInfo; replies are posted to the main looper. Import validates rows
 * and chains setCookie calls through setCookies, or, when no manager is reachable, appends them to
 * a per-profile pending JSON file that applyPending later replays into the default CookieManager.
 */
package com.valdetec.flutter_inappwebview_android;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AtomicFile;
import android.util.Base64;
import android.webkit.CookieManager;

import androidx.webkit.CookieManagerCompat;
import androidx.webkit.ProfileStore;
import androidx.webkit.WebViewFeature;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** Cookie import/export for profiles owned by the Android WebView ProfileStore. */
final class ProfileCookieTransfer {
  /**
   * Caps the rows accepted by validate, the merged pending queue and the number of exported
   * cookies.
   */
  private static final int MAX_COOKIE_COUNT = 10_000;
  /**
   * Checked against the serialized pending JSON after merging, before anything is written.
   */
  private static final int MAX_PENDING_BYTES = 5 * 1024 * 1024;
  /**
   * Limit enforced by readFile, which reads both pref_store and pending files.
   */
  private static final int MAX_PREF_STORE_BYTES = 6 * 1024 * 1024;
  /**
   * expires_utc is divided by 1000 and this is subtracted: 13_000_000_000_000_000 becomes
   * 13_000_000_000_000 minus 11_644_473_600_000, which is 1_355_526_400_000 ms, comparable with
   * System.currentTimeMillis.
   */
  private static final long NT_TO_UNIX_MILLIS = 11_644_473_600_000L;
  /**
   * With the 200 ms delay the export loop waits roughly 8 seconds at most, plus the time of each
   * re-export.
   */
  private static final int EXPORT_RETRY_COUNT = 40;
  private static final long EXPORT_RETRY_DELAY_MILLIS = 200L;

  public ProfileCookieTransfer() {
  }

  public static final class ExportResult {
    final List<Map<String, String>> cookies = new ArrayList<>();
    /**
     * Rows left out because they carry a top-frame site key or a Partitioned attribute; they are
     * counted but never returned.
     */
    int skippedPartitioned;

    private ExportResult() {
    }

    /**
     * True only when nothing was exported and nothing was skipped; the retry loop in handle keys
     * on this.
     */
    public boolean isEmpty() {
      return cookies.isEmpty() && skippedPartitioned == 0;
    }

    public Map<String, Object> toMap() {
      Map<String, Object> result = new HashMap<>();
      result.put("cookies", cookies);
      result.put("skippedPartitioned", skippedPartitioned);
      return result;
    }
  }

  /**
   * Under process isolation only the default profile gets the global CookieManager and any other
   * profile gets null, which sends imports to the pending file. Without isolation the named
   * ProfileStore profile is created if absent. Synchronous failures become COOKIE_TRANSFER_FAILED.
   */
  public static void handle(Context context, String callerProfileId, String profileName,
                            MethodCall call, MethodChannel.Result result) {
    try {
      boolean processIsolation = WebViewProfileManager.usesProcessIsolation();
      boolean defaultProfile = processIsolation && LegacyProfileStore.matches(callerProfileId);
      CookieManager manager;
      if (processIsolation) {
        manager = defaultProfile
          ? CookieManager.getInstance()
          : null;
      } else {
        manager = ProfileStore.getInstance().getOrCreateProfile(profileName).getCookieManager();
      }

      if (call.method.equals("exportCookies")) {
        final CookieManager exportManager = manager;
        new Thread(() -> {
          try {
            // A queue without replace would be merged into an unknown existing store, so export
            // refuses. A replace queue becomes the profile's full cookie set once applied, so its
            // unexpired rows are returned with queued=true.
            if (pendingFile(context, callerProfileId).exists()) {
              JSONObject data = readPending(pendingFile(context, callerProfileId));
              if (!data.optBoolean("replace")) {
                throw new IllegalStateException("此环境有待生效的 Cookie，请先打开此环境后再导出");
              }
              ExportResult exported = new ExportResult();
              List<Map<String, String>> rows =
                pendingRows(data);
              rows.removeIf(ProfileCookieTransfer::isExpired);
              exported.cookies.addAll(rows);
              Map<String, Object> map =
                exported.toMap();
              map.put("queued", true);
              new Handler(Looper.getMainLooper()).post(
                () -> result.success(map));
              return;
            }
            // Flushing first lets the SQLite file read by export reflect cookies still held in
            // memory.
            if (exportManager != null) {
              exportManager.flush();
            }
            ExportResult exported = export(context, callerProfileId, profileName, exportManager);
            // Wait for the cookie store to sync after flushing.
            int retries = 0;
            // Runs only while the export is empty yet the manager reports cookies; the
            // post-increment allows at most 40 sleeps.
            while (exportManager != null && exported.isEmpty() &&
                   exportManager.hasCookies() && retries++ < EXPORT_RETRY_COUNT) {
              Thread.sleep(EXPORT_RETRY_DELAY_MILLIS);
              exportManager.flush();
              exported = export(context, callerProfileId, profileName, exportManager);
            }
            // Still empty after all retries while cookies exist, so an error is sent instead of an
            // empty list.
            if (exportManager != null && exported.isEmpty() && exportManager.hasCookies()) {
              throw new IllegalStateException("Cookie 存储正在同步，请稍后重试导出");
            }
            Map<String, Object> map = exported.toMap();
            new Handler(Looper.getMainLooper()).post(() -> result.success(map));
          } catch (Exception e) {
            // Results are always delivered on the main looper, because Flutter replies must run on
            // the platform thread.
            new Handler(Looper.getMainLooper()).post(() -> replyExportError(result, e));
          }
        }, "llq-cookie-export").start();
        return;
      }

      // Validation happens before any state changes, so one bad entry aborts the whole import.
      List<Map<String, String>> cookies = call.argument("cookies");
      validate(cookies);
      boolean replace = Boolean.TRUE.equals(call.argument("replace"));
      if (manager == null) {
        File file = pendingFile(context, callerProfileId);
        JSONObject root = file.exists() ? readPending(file) : new JSONObject();
        // replace starts an empty queue; otherwise new rows are appended to whatever is already
        // queued.
        JSONArray next = replace
          ? new JSONArray()
          : root.optJSONArray("cookies");
        if (next == null) next = new JSONArray();
        for (Map<String, String> cookie : cookies) {
          next.put(new JSONObject(cookie));
        }
        // The cap applies to the merged queue: 6000 queued plus 5000 new fails, though each batch
        // alone passes validate.
        if (next.length() > MAX_COOKIE_COUNT)
          throw new IllegalArgumentException(
            "待导入 Cookie 过多，请先打开该环境");
        AtomicFile output = new AtomicFile(file);
        JSONObject stored = new JSONObject();
        stored.put("cookies", next);
        // Once any queued batch asked for replace, later appends keep the flag, so applyPending
        // still clears first.
        stored.put("replace", replace || root.optBoolean("replace"));
        byte[] bytes = stored.toString().getBytes(StandardCharsets.UTF_8);
        if (bytes.length > MAX_PENDING_BYTES)
          throw new IllegalArgumentException(
            "待导入 Cookie 超过 5 MB，请先打开该环境");
        // AtomicFile keeps the previous file intact until finishWrite; failWrite rolls back a
        // partial write.
        FileOutputStream stream = output.startWrite();
        try {
          stream.write(bytes);
          output.finishWrite(stream);
        } catch (Exception e) {
          output.failWrite(stream);
          throw e;
        }
        Map<String, Object> map = new HashMap<>();
        // count is this batch's size, not the total queue length.
        map.put("count", cookies.size());
        map.put("queued", true);
        result.success(map);
        return;
      }
      // The boolean from removeAllCookies is ignored; import proceeds either way.
      if (replace) {
        manager.removeAllCookies(ok -> importCookiesAfterClear(
          manager, cookies, result, ok));
        return;
      }
      setCookies(manager, cookies, 0, 0, result, false, null);
    } catch (Exception e) {
      result.error("COOKIE_TRANSFER_FAILED",
        e.getMessage() == null ? "Cookie 操作失败，请重试" : e.getMessage(), null);
    }
  }

  /**
   * Under process isolation the directory comes from LegacyProfileStore plus Default/Cookies.
   * Otherwise it reads app_webview/pref_store as JSON and takes the path of the profile.list entry
   * whose name equals profileName. Returns null when no store, list or entry exists.
   */
  private static File cookieFile(Context context, String profileId, String profileName)
    throws IOException, JSONException {
    File appData = new File(context.getApplicationInfo().dataDir);
    if (WebViewProfileManager.usesProcessIsolation()) {
      String relative = LegacyProfileStore.cookieDirectory(profileId);
      if (relative == null) return null;
      return new File(appData, relative + "/Default/Cookies");
    }
    File base = new File(appData, "app_webview");
    File store = new File(base, "pref_store");
    if (!store.exists()) return null;
    String json = readFile(store);
    JSONArray list = new JSONObject(json).optJSONObject("profile") == null
      ? null : new JSONObject(json).optJSONObject("profile").optJSONArray("list");
    if (list == null) return null;
    for (int i = 0; i < list.length(); i++) {
      JSONObject item = list.getJSONObject(i);
      if (!profileName.equals(item.optString("name"))) continue;
      // The canonical path must stay inside app_webview, so an entry path such as "../x" throws
      // rather than opening a file elsewhere.
      File cookiesFile = new File(base, item.getString("path") + "/Cookies").getCanonicalFile();
      if (!cookiesFile.getPath().startsWith(base.getCanonicalPath() + File.separator))
        throw new SecurityException("环境目录无效");
      return cookiesFile;
    }
    return null;
  }

  private static ExportResult export(Context context, String profileId, String profileName,
                                     CookieManager manager) throws IOException, JSONException {
    File cookies = cookieFile(context, profileId, profileName);
    ExportResult exported = new ExportResult();
    boolean cookieInfoAvailable = manager != null &&
      WebViewFeature.isFeatureSupported("GET_COOKIE_INFO");
    // With no Cookies file, discovery through other profile databases is tried only outside
    // process isolation and only with cookie info support.
    if (cookies == null || !cookies.exists()) {
      return cookieInfoAvailable && !WebViewProfileManager.usesProcessIsolation()
        ? discoverNativeCookies(new File(context.getApplicationInfo().dataDir, "app_webview"), manager)
        : exported;
    }
    Set<String> exportedKeys = new HashSet<>();
    Map<String, List<String>> cookieInfoByUrl = new HashMap<>();
    // SimpleDateFormat is not thread-safe, so each export builds its own instance.
    SimpleDateFormat expires = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
    expires.setTimeZone(TimeZone.getTimeZone("GMT"));
    SQLiteDatabase database = SQLiteDatabase.openDatabase(
      cookies.getPath(), null, SQLiteDatabase.OPEN_READONLY);
    try (Cursor cursor = database.rawQuery("SELECT * FROM cookies", null)) {
      while (cursor.moveToNext()) {
        String host = text(cursor, "host_key");
        String path = text(cursor, "path");
        long expiresUtc = number(cursor, "expires_utc");
        long persistent = number(cursor, "is_persistent");
        // Session cookies (is_persistent 0) are never skipped here, whatever expires_utc holds.
        if (persistent != 0 && expiresUtc / 1_000L - NT_TO_UNIX_MILLIS <=
                               System.currentTimeMillis()) {
          continue;
        }
        if (!text(cursor, "top_frame_site_key").isEmpty()) {
          exported.skippedPartitioned++;
          continue;
        }
        // The leading dot is dropped for the URL but kept in the Domain attribute, so domain
        // cookies stay domain cookies.
        String domain = host.startsWith(".") ? host.substring(1) : host;
        boolean secure = number(cursor, "is_secure") != 0;
        String url = cookieUrl(domain, path, secure);
        // The raw-column path reads only the plaintext value column, so any row with a non-empty
        // encrypted_value aborts the export.
        if (!cookieInfoAvailable) {
          int index = cursor.getColumnIndex("encrypted_value");
          if (index >= 0 && cursor.getBlob(index) != null &&
              cursor.getBlob(index).length > 0) {
            throw new IllegalArgumentException("请先打开此环境，再重试导出 Cookie");
          }
          StringBuilder header = new StringBuilder()
            .append(text(cursor, "name")).append('=').append(text(cursor, "value"))
            .append("; Path=").append(path);
          if (host.startsWith(".")) header.append("; Domain=").append(host);
          if (secure) header.append("; Secure");
          if (number(cursor, "is_httponly") != 0) header.append("; HttpOnly");
          if (persistent != 0) {
            header.append("; Expires=")
              .append(expires.format(new Date(expiresUtc / 1_000L - NT_TO_UNIX_MILLIS)));
          }
          // Other samesite values add no attribute.
          long sameSite = number(cursor, "samesite");
          if (sameSite == 0) header.append("; SameSite=None");
          if (sameSite == 1) header.append("; SameSite=Lax");
          if (sameSite == 2) header.append("; SameSite=Strict");
          Map<String, String> map = new HashMap<>();
          map.put("url", url);
          map.put("setCookie", header.toString());
          exported.cookies.add(map);
        } else {
          // getCookieInfo results are cached per URL, and the first unpartitioned entry with the
          // same name, Path and Domain wins. A missing Path attribute means "/" and a missing
          // Domain means the dotless host.
          String name = text(cursor, "name");
          List<String> infos = cookieInfoByUrl.get(url);
          if (infos == null) {
            infos = CookieManagerCompat.getCookieInfo(manager, url);
            cookieInfoByUrl.put(url, infos);
          }
          boolean found = false;
          for (String info : infos) {
            if (isPartitioned(info)) continue;
            if (!info.startsWith(name + "=")) continue;
            String infoPath = "/";
            String infoDomain = domain;
            for (String part : info.split(";")) {
              String item = part.trim();
              String lower = item.toLowerCase(Locale.US);
              if (lower.startsWith("path=")) infoPath = item.substring(5);
              if (lower.startsWith("domain=")) infoDomain = item.substring(7);
            }
            // A host-only row "example.com" matches info without Domain; a row ".example.com"
            // needs info carrying Domain=.example.com.
            if (!path.equals(infoPath) ||
                !host.equalsIgnoreCase(infoDomain)) continue;
            // For host-only rows any Domain attribute is stripped, so re-import keeps them
            // host-only.
            if (!host.startsWith(".")) {
              info = info.replaceAll("(?i);\\s*domain=[^;]*", "");
            }
            // Duplicate host|path|name rows are still found, but only the first one is exported.
            if (exportedKeys.add(host + "|" + path + "|" + name)) {
              Map<String, String> map = new HashMap<>();
              map.put("url", url);
              map.put("setCookie", info);
              exported.cookies.add(map);
            }
            found = true;
            break;
          }
          // A row the manager cannot describe stops the whole export instead of yielding a partial
          // list.
          if (!found) {
            throw new IllegalArgumentException("部分 Cookie 无法读取，请刷新网页后重试");
          }
        }
        // Checked after each row, so the error comes as soon as the 10,001st cookie is added.
        if (exported.cookies.size() > MAX_COOKIE_COUNT) {
          throw new IllegalArgumentException("Cookie 数量超过 10000 条");
        }
      }
    } finally {
      database.close();
    }
    return exported;
  }

  /**
   * Reads every subdirectory's Cookies database only to collect distinct probe URLs; the exported
   * cookies come solely from manager.getCookieInfo for those URLs. Directories whose canonical
   * path escapes base are skipped.
   */
  private static ExportResult discoverNativeCookies(File base, CookieManager manager)
    throws IOException {
    Set<String> origins = new HashSet<>();
    File[] profiles = base.listFiles(File::isDirectory);
    if (profiles != null) {
      for (File profile : profiles) {
        File cookies = new File(profile, "Cookies");
        if (!cookies.isFile() || !cookies.getCanonicalPath().startsWith(
          base.getCanonicalPath() + File.separator)) continue;
        SQLiteDatabase database = SQLiteDatabase.openDatabase(
          cookies.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = database.rawQuery(
          "SELECT DISTINCT host_key, path, is_secure FROM cookies", null)) {
          while (cursor.moveToNext()) {
            origins.add(cookieUrl(
              cursor.getString(0).replaceFirst("^\\.", ""),
              cursor.getString(1), cursor.getInt(2) != 0));
          }
        } finally {
          database.close();
        }
      }
    }
    ExportResult exported = new ExportResult();
    Set<String> returned = new HashSet<>();
    for (String url : origins) {
      for (String info : CookieManagerCompat.getCookieInfo(manager, url)) {
        // Defaults are the URL host and "/" when the header has no Domain or Path attribute.
        String domain = Uri.parse(url).getHost();
        String path = "/";
        String header = info;
        for (String part : info.split(";")) {
          String item = part.trim();
          String lower = item.toLowerCase(Locale.US);
          if (lower.startsWith("path=")) path = item.substring(5);
          if (lower.startsWith("domain=")) {
            domain = item.substring(7);
            if (!domain.startsWith(".")) {
              header = header.replaceAll("(?i);\\s*domain=[^;]*", "");
            }
          }
        }
        // The key ends with the cookie name, the text before the first '='.
        String key = domain + "|" + path + "|" +
          header.substring(0, header.indexOf('='));
        // Partitioned entries are counted once per distinct key and header, even when several
        // probe URLs return them.
        if (isPartitioned(info)) {
          if (returned.add("partitioned|" + key + "|" + info))
            exported.skippedPartitioned++;
          continue;
        }
        // The same cookie reached through several probe URLs is exported once.
        if (returned.add(key)) {
          Map<String, String> map = new HashMap<>();
          map.put("url", url);
          map.put("setCookie", header);
          exported.cookies.add(map);
        }
        if (exported.cookies.size() > MAX_COOKIE_COUNT)
          throw new IllegalArgumentException(
            "Cookie 数量超过 10000 条");
      }
    }
    return exported;
  }

  private static String cookieUrl(String domain, String path, boolean secure) {
    String host = domain.contains(":") && !domain.startsWith("[")
      ? "[" + domain + "]"
      : domain;
    return (secure ? "https" : "http") + "://" + host +
           Uri.encode(path, "/%");
  }

  /**
   * Throws as soon as the running total would pass 6 MB, without buffering the rest.
   */
  private static String readFile(File file) throws IOException {
    try (FileInputStream stream = new FileInputStream(file);
         ByteArrayOutputStream out = new ByteArrayOutputStream()) {
      byte[] buffer = new byte[8192];
      int read;
      while ((read = stream.read(buffer)) != -1) {
        if (out.size() + read > MAX_PREF_STORE_BYTES)
          throw new IllegalArgumentException("Cookie 存储文件过大");
        out.write(buffer, 0, read);
      }
      return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
  }

  /**
   * A null or empty id is ignored; AtomicFile.delete also removes any backup copy.
   */
  public static void removePending(Context context, String profileId) {
    if (profileId == null || profileId.isEmpty()) return;
    new AtomicFile(pendingFile(context, profileId)).delete();
  }

  /**
   * With no pending file this reports success at once. Rows are validated, then expired ones
   * dropped, and a replace queue clears the default CookieManager first. Any read or parse failure
   * keeps the file and reports COOKIE_IMPORT_FAILED.
   */
  public static void applyPending(Context context, String profileId,
                                  MethodChannel.Result result) {
    File pending = pendingFile(context, profileId);
    if (!pending.exists()) { result.success(true); return; }
    try {
      JSONObject root = readPending(pending);
      List<Map<String, String>> cookies =
        pendingRows(root);
      validate(cookies);
      cookies.removeIf(ProfileCookieTransfer::isExpired);
      if (root.optBoolean("replace")) {
        CookieManager.getInstance().removeAllCookies(
          ok -> importPendingAfterClear(cookies, result, pending, ok));
      } else {
        setCookies(CookieManager.getInstance(), cookies, 0, 0,
          result, true, pending);
      }
    } catch (Exception e) {
      result.error("COOKIE_IMPORT_FAILED", "待导入 Cookie 读取失败，请重新导入", null);
    }
  }

  /**
   * A bare JSON array is accepted and wrapped as a cookies list without a replace flag.
   */
  private static JSONObject readPending(File file)
    throws IOException, JSONException {
    String content = readFile(file);
    if (content.trim().startsWith("[")) {
      JSONObject old = new JSONObject();
      old.put("cookies", new JSONArray(content));
      return old;
    }
    return new JSONObject(content);
  }

  /**
   * Only url and setCookie are kept from each entry; a missing one throws JSONException before
   * validate runs.
   */
  private static List<Map<String, String>> pendingRows(JSONObject root)
    throws JSONException {
    JSONArray array = root.getJSONArray("cookies");
    List<Map<String, String>> cookies = new ArrayList<>();
    for (int i = 0; i < array.length(); i++) {
      JSONObject item = array.getJSONObject(i);
      Map<String, String> map = new HashMap<>();
      map.put("url", item.getString("url"));
      map.put("setCookie", item.getString("setCookie"));
      cookies.add(map);
    }
    validate(cookies);
    return cookies;
  }

  private static void importCookiesAfterClear(CookieManager manager,
    List<Map<String, String>> cookies, MethodChannel.Result result, Boolean ignored) {
    setCookies(manager, cookies, 0, 0, result, false, null);
  }

  private static void importPendingAfterClear(List<Map<String, String>> cookies,
    MethodChannel.Result result, File pending, Boolean ignored) {
    setCookies(CookieManager.getInstance(), cookies, 0, 0,
      result, true, pending);
  }

  private static void replyExportError(MethodChannel.Result result, Exception e) {
    result.error("COOKIE_EXPORT_FAILED", e.getMessage(), null);
  }

  /**
   * Each setCookie callback starts the next index, counting true callbacks in accepted. At the end
   * it flushes. With 3 rows and one rejected, a direct import replies count 2 and queued false,
   * while activating pending reports an error and keeps the file for retry.
   */
  private static void setCookies(CookieManager manager,
                                 List<Map<String, String>> cookies, int index,
                                 int accepted, MethodChannel.Result result,
                                 boolean activatingPending, File pending) {
    if (index == cookies.size()) {
      manager.flush();
      if (activatingPending && accepted != cookies.size()) {
        result.error("COOKIE_IMPORT_FAILED", "部分 Cookie 被浏览器内核拒绝，请重新导入", null);
      } else {
        if (pending != null) new AtomicFile(pending).delete();
        if (activatingPending) {
          result.success(true);
        } else {
          Map<String, Object> response = new HashMap<>();
          response.put("count", accepted);
          response.put("queued", false);
          result.success(response);
        }
      }
      return;
    }
    Map<String, String> item = cookies.get(index);
    manager.setCookie(item.get("url"), item.get("setCookie"),
      ok -> setCookies(manager, cookies, index + 1,
        accepted + (Boolean.TRUE.equals(ok) ? 1 : 0),
        result, activatingPending, pending));
  }

  /**
   * A missing column or NULL reads as "", so an absent top_frame_site_key counts as unpartitioned.
   */
  private static String text(Cursor cursor, String name) {
    int index = cursor.getColumnIndex(name);
    return index < 0 || cursor.isNull(index) ? "" : cursor.getString(index);
  }

  /**
   * A missing column or NULL reads as 0, so an absent samesite column yields SameSite=None in the
   * rebuilt header.
   */
  private static long number(Cursor cursor, String name) {
    int index = cursor.getColumnIndex(name);
    return index < 0 || cursor.isNull(index) ? 0 : cursor.getLong(index);
  }

  /**
   * Every segment is checked, including the leading name=value, so "Partitioned=1; Path=/" counts
   * as partitioned, with or without a value.
   */
  private static boolean isPartitioned(String setCookie) {
    for (String part : setCookie.split(";")) {
      if (part.trim().split("=", 2)[0].trim()
        .equalsIgnoreCase("Partitioned")) return true;
    }
    return false;
  }

  /**
   * The first Expires attribute decides; an unparseable date counts as not expired and Max-Age is
   * ignored. Only forms like "Thu, 01 Jan 2099 00:00:00 GMT" parse.
   */
  private static boolean isExpired(Map<String, String> cookie) {
    for (String part : cookie.get("setCookie").split(";")) {
      String[] item = part.trim().split("=", 2);
      if (item.length != 2 || !item[0].trim()
        .equalsIgnoreCase("Expires")) continue;
      try {
        SimpleDateFormat format = new SimpleDateFormat(
          "EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.parse(item[1].trim()).getTime() <=
               System.currentTimeMillis();
      } catch (ParseException ignored) {
        return false;
      }
    }
    return false;
  }

  /**
   * URL-safe Base64 without padding turns any id into a file name: "ab" becomes
   * cookies-pending-YWI.json in the no-backup directory.
   */
  private static File pendingFile(Context context, String profileId) {
    String encoded = Base64.encodeToString(
      profileId.getBytes(StandardCharsets.UTF_8),
      Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    return new File(context.getNoBackupFilesDir(), "cookies-pending-" + encoded + ".json");
  }

  /**
   * Each entry needs an http or https URL with a host, and a header with a non-empty name before
   * '=', at most 16,384 chars. Neither may hold control characters 0x00–0x1F or 0x7F, which rules
   * out CR/LF, and partitioned headers are refused.
   */
  private static void validate(List<Map<String, String>> cookies) {
    if (cookies == null || cookies.size() > MAX_COOKIE_COUNT)
      throw new IllegalArgumentException("Cookie 文件无效");
    for (Map<String, String> cookie : cookies) {
      String url = cookie.get("url");
      String setCookie = cookie.get("setCookie");
      Uri uri = url == null ? null : Uri.parse(url);
      if (uri == null || (!"https".equals(uri.getScheme()) &&
                          !"http".equals(uri.getScheme())) ||
          uri.getHost() == null || setCookie == null ||
          setCookie.indexOf('=') < 1 ||
          setCookie.length() > 16_384 ||
          (url + setCookie).matches("(?s).*[\\x00-\\x1f\\x7f].*") ||
          isPartitioned(setCookie)) {
        throw new IllegalArgumentException("Cookie 文件包含无效条目");
      }
    }
  }
}
