/*
 * Chooses the display text for a string given in Chinese with its English fallback. An exact entry
 * in AppLanguage.messages keyed by the Chinese text wins in every language. Otherwise, outside
 * Chinese mode, each message key holding {n} markers becomes a regex that must match the whole
 * Chinese text, and the first matching entry's template gets its markers filled from the captured
 * pieces; with no match the English text is returned. In Chinese mode the Chinese text comes back
 * unchanged.
 */
package app.core;

import app.bridge.AppLanguage;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class LocalizedText {
    public static final String translate(String chinese, String english) {
        Intrinsics.checkNotNullParameter(chinese, "chinese");
        Intrinsics.checkNotNullParameter(english, "english");
        String message = (String) AppLanguage.messages.get(chinese);
        if (message != null) {
            return message;
        }
        // Chinese mode is an explicit zh-Hans tag, or an empty tag while the device locale
        // language is zh.
        if (!AppLanguage.languageTag.equals("zh-Hans") && (AppLanguage.languageTag.length() != 0 || !Intrinsics.areEqual(Locale.getDefault().getLanguage(), "zh"))) {
            // Entries are tried in the map's iteration order and the first key that matches
            // decides the result, so with overlapping keys that order matters.
            for (Map.Entry entry : (Set<Map.Entry>) AppLanguage.messages.entrySet()) {
                String key = (String) entry.getKey();
                String template = (String) entry.getValue();
                Pattern placeholderPattern = Pattern.compile("\\{\\d+\\}");
                Intrinsics.checkNotNullExpressionValue(placeholderPattern, "compile(...)");
                Intrinsics.checkNotNullParameter(key, "input");
                if (placeholderPattern.matcher(key).find()) {
                    Pattern splitPattern = Pattern.compile("\\{\\d+\\}");
                    Intrinsics.checkNotNullExpressionValue(splitPattern, "compile(...)");
                    Matcher matcher = splitPattern.matcher(key);
                    List splitSequence;
                    // Splits the key around its markers: "A{0}B{1}" gives "A", "B" and a trailing
                    // "" that is kept. The check above already found a marker, so the single-piece
                    // branch is not reached here.
                    if (!matcher.find()) {
                        splitSequence = CollectionsKt.listOf(key.toString());
                    } else {
                        ArrayList parts = new ArrayList(10);
                        int start = 0;
                        do {
                            parts.add(key.subSequence(start, matcher.start()).toString());
                            start = matcher.end();
                        } while (matcher.find());
                        parts.add(key.subSequence(start, key.length()).toString());
                        splitSequence = parts;
                    }
                    // Literal pieces are quoted and joined by lazy groups, so "A{0}B{1}" becomes
                    // ^\QA\E(.*?)\QB\E(.*?)\Q\E$, and DOTALL lets a group span line breaks. Groups
                    // follow the markers' position in the key, not the digits inside them.
                    String pattern = "^" + CollectionsKt.joinToString(splitSequence, "(.*?)", "", "", -1, "", piece -> Pattern.quote((String) piece)) + "$";
                    Intrinsics.checkNotNullParameter(pattern, "pattern");
                    Pattern compiledPattern = Pattern.compile(pattern, Pattern.DOTALL);
                    Intrinsics.checkNotNullExpressionValue(compiledPattern, "compile(...)");
                    Matcher templateMatcher = compiledPattern.matcher(chinese);
                    Intrinsics.checkNotNullExpressionValue(templateMatcher, "matcher(...)");
                    Matcher matchResult = !templateMatcher.matches() ? null : templateMatcher;
                    if (matchResult == null) {
                        continue;
                    } else {
                        Pattern indexPattern = Pattern.compile("\\{(\\d+)\\}");
                        Intrinsics.checkNotNullExpressionValue(indexPattern, "compile(...)");
                        Intrinsics.checkNotNullParameter(template, "input");
                        Matcher indexMatcher = indexPattern.matcher(template);
                        Intrinsics.checkNotNullExpressionValue(indexMatcher, "matcher(...)");
                        Matcher placeholder = !indexMatcher.find(0) ? null : indexMatcher;
                        if (placeholder == null) {
                            // A template with no {n} marker is returned as it stands.
                            return template;
                        }
                        int length = template.length();
                        StringBuilder builder = new StringBuilder(length);
                        int position = 0;
                        do {
                            builder.append(template, position, placeholder.start());
                            int emptyStep = 1;
                            // {n} refers to capture group n + 1 of the matched source text
                            int groupIndex = Integer.parseInt(placeholder.group(1)) + 1;
                            builder.append((CharSequence) (groupIndex >= 0 && groupIndex <= matchResult.groupCount() ? matchResult.group(groupIndex) : ""));
                            position = placeholder.end();
                            int end = placeholder.end();
                            // A {n} marker is at least three characters long, so emptyStep always
                            // drops to 0 and the next search begins right after the current
                            // marker.
                            if (placeholder.end() != placeholder.start()) {
                                emptyStep = 0;
                            }
                            int next = end + emptyStep;
                            if (next <= template.length()) {
                                Matcher nextMatcher = placeholder.pattern().matcher(template);
                                Intrinsics.checkNotNullExpressionValue(nextMatcher, "matcher(...)");
                                placeholder = !nextMatcher.find(next) ? null : nextMatcher;
                            } else {
                                placeholder = null;
                            }
                        } while (position < length && placeholder != null);
                        if (position < length) {
                            // Copies any text left after the last marker.
                            builder.append(template, position, length);
                        }
                        String translated = builder.toString();
                        Intrinsics.checkNotNullExpressionValue(translated, "toString(...)");
                        return translated;
                    }
                }
            }
            return english;
        }
        return chinese;
    }
}
