package librarymanager.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static text helpers used while syncing libraries.
 */
public class Utils {

    static final Pattern TOKEN = Pattern.compile("\\$\\{([^}]+)\\}");
    /**
     * The reluctant body ends each element at its first closing tag; group 1 holds the attributes.
     */
    static final Pattern SCRIPT = Pattern.compile("<script\\b([^>]*)>(.*?)</script\\s*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    static final Pattern SRC = Pattern.compile("\\bsrc\\s*=", Pattern.CASE_INSENSITIVE);

    /**
     * Shared by all callers; it is only read and written inside the synchronized getUnique.
     */
    static long lastUnique = 0;

    public static String emptyForNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * A new id on every call: the current time in milliseconds, or one more than the last id when
     * that is not larger.
     */
    public static synchronized long getUnique() {
        // Example: two calls within millisecond 1000 return 1000 and 1001, so ids can run ahead of
        // the clock.
        lastUnique = Math.max(lastUnique + 1, System.currentTimeMillis());
        return lastUnique;
    }

    /**
     * Replaces each ${name} token with the getter, whose # becomes "name". A token inside a
     * JavaScript string literal closes and reopens that literal around the getter.
     */
    public static String replaceTokenWithGetter(String text, String getter) {
        StringBuilder out = new StringBuilder();
        Matcher m = TOKEN.matcher(text);
        // The quote character of the open string literal, or 0 outside one.
        char quote = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // region plus lookingAt anchors the match at i. A "${" without a closing "}" is copied
            // as plain text.
            if (c == '$' && m.region(i, text.length()).lookingAt()) {
                String call = getter.replace("#", "\"" + m.group(1) + "\"");
                // Example: '${id}' becomes '' + getter + ''.
                out.append(quote == 0 ? call : quote + " + " + call + " + " + quote);
                // m.end() is the index after "}"; the loop's i++ moves on to it.
                i = m.end() - 1;
                continue;
            }
            out.append(c);
            // Inside a literal a backslash and the next character are copied together, so an
            // escaped quote does not close it.
            if (quote != 0 && c == '\\' && i + 1 < text.length()) {
                out.append(text.charAt(++i));
            } else if (quote == 0 && (c == '\'' || c == '"')) {
                quote = c;
            } else if (c == quote) {
                quote = 0;
            }
        }
        return out.toString();
    }

    /**
     * Splits html into ordered {text, type} chunks: script elements with a src attribute whole as
     * "script-url", the body of other script elements followed by "\n" as "script", and the text
     * between as "html".
     */
    public static List<String[]> filterScriptsFromHTML(String html) {
        List<String[]> chunks = new ArrayList<String[]>();
        Matcher m = SCRIPT.matcher(html);
        int last = 0;
        while (m.find()) {
            // Adjacent script elements produce no empty html chunk between them.
            if (m.start() > last) {
                chunks.add(new String[]{html.substring(last, m.start()), "html"});
            }
            // src is looked for in the attributes only; the whole element is kept so its url
            // survives.
            if (SRC.matcher(m.group(1)).find()) {
                chunks.add(new String[]{m.group(), "script-url"});
            } else {
                chunks.add(new String[]{m.group(2) + "\n", "script"});
            }
            last = m.end();
        }
        if (last < html.length()) {
            chunks.add(new String[]{html.substring(last), "html"});
        }
        return chunks;
    }
}
