/*
 * Loads the user's chosen UI language tag and its translated message table from shared preferences
 * into static fields that the rest of the app reads. Both fields start empty and hold only what
 * loadLanguage last stored, while builtInMessages is a separate fixed table.
 */
package app.bridge;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class AppLanguage {
  /**
   * Empty until loadLanguage runs; a missing or null stored tag also leaves it empty.
   */
  public static String languageTag = "";

  /**
   * Each successful load replaces the whole map rather than editing it in place, so a reader holds
   * either the old table or the new one.
   */
  public static Map messages = MapsKt.emptyMap();

  // English texts for the download notification prompt, keyed by the Chinese text
  public static final Object builtInMessages = MapsKt.mapOf(
      new Pair("\u4e0b\u8f7d\u901a\u77e5", "Download notifications"),
      new Pair("\u8ba9\u4e0b\u8f7d\u5728\u540e\u53f0\u7a33\u5b9a\u8fdb\u884c",
          "Keep downloads running in the background"),
      new Pair("\u5141\u8bb8\u901a\u77e5\u540e\uff0c\u4e0b\u8f7d\u65f6\u4f1a\u663e\u793a\u5b9e\u65f6\u8fdb\u5ea6\uff1b\u5207\u5230\u5176\u4ed6\u5e94\u7528\uff0c\u4efb\u52a1\u4e5f\u80fd\u66f4\u7a33\u5b9a\u5730\u7ee7\u7eed\u3002",
          "Allow notifications to see download progress and help downloads continue when you switch to another app."),
      new Pair("\u53ea\u663e\u793a\u4e0b\u8f7d\u72b6\u6001\uff0c\u4e0d\u53d1\u9001\u8425\u9500\u6216\u9a9a\u6270\u901a\u77e5",
          "Download status only. No marketing or unwanted notifications."),
      new Pair("\u4e0d\u518d\u63d0\u9192", "Don't remind me again"),
      new Pair("\u7ee7\u7eed", "Continue"));

  public static void loadLanguage(Context context) {
    try {
      String tag;
      SharedPreferences settings = context.getSharedPreferences("app_ui_language", Context.MODE_PRIVATE);
      tag = settings.getString("tag", "");
      languageTag = tag == null ? "" : tag;
      String stored = settings.getString("messages", "{}");
      // The stored JSON object's keys and string values become the message table. If parsing
      // fails, the failure is rethrown below after languageTag has already been updated, and
      // messages keeps its old value.
      JSONObject json = new JSONObject(stored != null ? stored : "");
      Iterator<String> keyIterator = json.keys();
      Map loaded = new LinkedHashMap();
      while (keyIterator.hasNext()) {
        Object key = keyIterator.next();
        loaded.put(key, json.getString((String) key));
      }

      messages = loaded;
    } catch (Throwable thrown) {
      // Passes the original throwable on unchanged, checked ones included, instead of wrapping it.
      throw sneakyThrow(thrown);
    }
  }

  // Rethrows a checked throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The unchecked cast is erased at runtime, so the original throwable is thrown as is; the
    // declared return type only lets callers write throw.
    throw (T) thrown;
  }
}
