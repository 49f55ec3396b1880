/*
 * Application class that prepares per-process state when the base context is attached. When
 * NetworkLanguage is enabled, it also replaces the default locale list before each configuration
 * change is passed on to the framework.
 */
package com.vallanex.llq;

import kotlin.jvm.internal.Intrinsics;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import app.core.NetworkLanguage;

import com.valdetec.flutter_inappwebview_android.LegacyProfileStore;

import kotlin.text.StringsKt;

import java.util.Locale;

public final class BrowserApplication extends Application {

    @Override
    public final void attachBaseContext(Context base) {
        Intrinsics.checkNotNullParameter(base, "base");
        super.attachBaseContext(base);

        // profile_relay 子进程不初始化 LegacyProfileStore
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String process = Application.getProcessName();
            Intrinsics.checkNotNullExpressionValue(process, "getProcessName(...)");
            // Application.getProcessName needs API 28, so on older releases the store is
            // initialized in every process, the relay process included.
            if (process.endsWith(":profile_relay")) return;
        }
        LegacyProfileStore.initialize(this);
    }

    // 启用网络语言时，用所选语言标签及其 '-' 之前的部分重设默认 LocaleList；否则回退到系统 locale
    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        Intrinsics.checkNotNullParameter(configuration, "configuration");
        if (NetworkLanguage.enabled) {
            Locale primary = null;
            Locale baseLanguage = null;
            String nullableTag = NetworkLanguage.languageTag;
            if (nullableTag != null) primary = Locale.forLanguageTag(nullableTag);
            // substringBefore returns the whole tag when there is no '-'. For example, zh-Hans-CN
            // gives zh-Hans-CN and then zh, while en gives en twice, which the equality check
            // below collapses to a single locale.
            if (nullableTag != null) baseLanguage = Locale.forLanguageTag(StringsKt.substringBefore(nullableTag, '-', nullableTag));
            LocaleList locales;
            if (primary != null && baseLanguage != null) {
                locales = primary.equals(baseLanguage) ? new LocaleList(primary) : new LocaleList(primary, baseLanguage);
            } else {
                locales = Resources.getSystem().getConfiguration().getLocales();
            }
            Intrinsics.checkNotNull(locales);
            LocaleList.setDefault(locales);
        }

        // Runs after the default list has been set, whether or not the feature is enabled.
        super.onConfigurationChanged(configuration);
    }
}
