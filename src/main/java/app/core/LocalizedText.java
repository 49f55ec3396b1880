package app.core;

import app.bridge.AppLanguage;
import collections.PackageListUtils;
import collections.ReadOnlyList;
import collections.SetUtils;
import data.MetadataBuffer;
import lambda.SharedLambda;
import runtime.NullChecks;
import text.GroupList;
import text.PatternOption;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class LocalizedText {
    /**
     * Looks up chinese as an exact key first. Otherwise it tries template keys with {n}
     * placeholders, and falls back to english. When the tag is zh-Hans, or the tag is empty and
     * the device language is zh, chinese comes back unchanged.
     */
    public static final String translate(String chinese, String english) {
        NullChecks.checkParameter(chinese, "chinese");
        NullChecks.checkParameter(english, "english");
        String message = (String) AppLanguage.messages.get(chinese);
        if (message != null) {
            return message;
        }
        if (!AppLanguage.languageTag.equals("zh-Hans") && (AppLanguage.languageTag.length() != 0 || !NullChecks.areEqual(Locale.getDefault().getLanguage(), "zh"))) {
            // Keys are tried in the map's iteration order, and the first template that matches
            // wins.
            for (Map.Entry entry : (Set<Map.Entry>) AppLanguage.messages.entrySet()) {
                String key = (String) entry.getKey();
                String template = (String) entry.getValue();
                Pattern placeholderPattern = Pattern.compile("\\{\\d+\\}");
                NullChecks.checkExpression(placeholderPattern, "compile(...)");
                NullChecks.checkParameter(key, "input");
                if (placeholderPattern.matcher(key).find()) {
                    Pattern splitPattern = Pattern.compile("\\{\\d+\\}");
                    NullChecks.checkExpression(splitPattern, "compile(...)");
                    Matcher matcher = splitPattern.matcher(key);
                    List splitSequence;
                    if (!matcher.find()) {
                        splitSequence = PackageListUtils.listOf(key.toString());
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
                    // The literal pieces around each placeholder are joined with lazy groups and
                    // anchored. For example, a key with one {0} between two pieces yields
                    // ^piece(.*?)piece$ with a single group.
                    String pattern = com.umeng.analytics.pro.A_2.j("^", SetUtils.joinToString(splitSequence, "(.*?)", null, null, new SharedLambda(4), 30), "$");
                    PatternOption option = PatternOption.DOT_MATCHES_ALL;
                    NullChecks.checkParameter(pattern, "pattern");
                    NullChecks.checkParameter(option, "option");
                    int flags = option.getValue();
                    // When the CASE_INSENSITIVE bit (2) is set, UNICODE_CASE (64) is added so that
                    // case folding also covers non-ASCII letters.
                    if ((flags & 2) != 0) {
                        flags |= 64;
                    }
                    Pattern compiledPattern = Pattern.compile(pattern, flags);
                    NullChecks.checkExpression(compiledPattern, "compile(...)");
                    Matcher templateMatcher = compiledPattern.matcher(chinese);
                    NullChecks.checkExpression(templateMatcher, "matcher(...)");
                    MetadataBuffer matchResult = !templateMatcher.matches() ? null : new MetadataBuffer(templateMatcher, chinese);
                    if (matchResult == null) {
                        continue;
                    } else {
                        Pattern indexPattern = Pattern.compile("\\{(\\d+)\\}");
                        NullChecks.checkExpression(indexPattern, "compile(...)");
                        NullChecks.checkParameter(template, "input");
                        Matcher indexMatcher = indexPattern.matcher(template);
                        NullChecks.checkExpression(indexMatcher, "matcher(...)");
                        MetadataBuffer placeholder = !indexMatcher.find(0) ? null : new MetadataBuffer(indexMatcher, template);
                        // A template without placeholders is returned as is.
                        if (placeholder == null) {
                            String result = template.toString();
                            return result;
                        }
                        int length = template.length();
                        StringBuilder builder = new StringBuilder(length);
                        int position = 0;
                        do {
                            builder.append(template, position, placeholder.range().first);
                            List groups = matchResult.groupValues();
                            GroupList placeholderGroups = (GroupList) placeholder.groupValues();
                            int emptyStep = 1;
                            // {n} refers to capture group n + 1 of the matched source text
                            int groupIndex = Integer.parseInt((String) placeholderGroups.get(1)) + 1;
                            // An out-of-range index inserts nothing. For example, {2} against a
                            // key with two placeholders asks for group 3, which does not exist.
                            builder.append((CharSequence) (groupIndex >= 0 && groupIndex < ((ReadOnlyList) groups).getSize() ? ((GroupList) groups).get(groupIndex) : ""));
                            position = placeholder.range().last + 1;
                            Matcher current = (Matcher) placeholder.matcher;
                            int end = current.end();
                            // After an empty match, the search restarts one character later so it
                            // cannot stall. A non-empty match resumes at its end.
                            if (current.end() != current.start()) {
                                emptyStep = 0;
                            }
                            int next = end + emptyStep;
                            String input = (String) placeholder.input;
                            if (next <= input.length()) {
                                Matcher nextMatcher = current.pattern().matcher(input);
                                NullChecks.checkExpression(nextMatcher, "matcher(...)");
                                placeholder = !nextMatcher.find(next) ? null : new MetadataBuffer(nextMatcher, input);
                            } else {
                                placeholder = null;
                            }
                        } while (position < length && placeholder != null);
                        // Text after the last placeholder is copied unchanged.
                        if (position < length) {
                            builder.append(template, position, length);
                        }
                        String translated = builder.toString();
                        NullChecks.checkExpression(translated, "toString(...)");
                        return translated;
                    }
                }
            }
            // No template key matched the source text.
            return english;
        }
        return chinese;
    }
}
