package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.os.LocaleList;

import kotlin.text.StringsKt;

import java.util.Locale;

/**
 * The network language of the current profile. Once set, BrowserApplication applies it again on
 * every configuration change.
 */
public abstract class NetworkLanguage {
    public static volatile boolean enabled;
    public static volatile String languageTag;

    /**
     * Makes [tag, its part before '-'] the default locale list; a null or blank language returns
     * to the system's locales.
     */
    public static void apply(Context context, String language) {
        String tag = language == null || StringsKt.isBlank(language) ? null : language.trim();
        LocaleList locales;
        if (tag == null) {
            locales = Resources.getSystem().getConfiguration().getLocales();
        } else {
            Locale primary = Locale.forLanguageTag(tag);
            Locale base = Locale.forLanguageTag(StringsKt.substringBefore(tag, '-', tag));
            locales = primary.equals(base) ? new LocaleList(primary) : new LocaleList(primary, base);
        }
        LocaleList.setDefault(locales);
        languageTag = tag;
        enabled = true;
    }
}
