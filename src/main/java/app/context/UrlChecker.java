/*
 * Decides whether a URL may be opened by matching its host against a string-array resource of host
 * patterns. isAllowedUrl checks URL syntax, takes out the host and passes it to
 * matchesAllowedHost. That method first rejects hosts with characters other than letters, digits,
 * hyphen and dot, then returns true on the first pattern that matches the whole host.
 */
package app.context;

import android.content.Context;
import android.webkit.URLUtil;

import java.net.URL;
import java.util.regex.Pattern;

import jp.co.welrirel.util.ConstantAliases;

public class UrlChecker {
    public static final boolean DEBUG_ENABLED = false;
    private static final String HOST_PATTERN = "[[a-z][A-Z][0-9]\\-\\.]+";

    // Matches the host against the configured patterns, where '*' stands for one label.
    public static boolean matchesAllowedHost(Context context, String host) {
        boolean varMatch = false;
        if (!isValidHostname(host)) {
            return varMatch;
        }

        String[] allowedList = null;

        try {
            allowedList = context.getResources().getStringArray(ConstantAliases.StringArrays.allowedHostPatterns);
            // A missing resource or any exception during lookup rejects the host.
            if (allowedList == null) return false;
        } catch (Exception e) {
            return false;
        }

        for (int index = 0; index < allowedList.length; index += 1) {
            // For example, "*.example.com" becomes "[^\.]+\.example\.com", which matches
            // "a.example.com" but not "a.b.example.com" or "example.com".
            String str = allowedList[index].replaceAll("\\*", "[^.]+").replaceAll("\\.", "\\\\.");
            varMatch = Pattern.compile(str).matcher(host).matches();
            if (varMatch) {
                break;
            }
        }

        return varMatch;
    }

    public static boolean isAllowedUrl(Context context, String urlString) {
        if (!URLUtil.isValidUrl(urlString)) {
            return false;
        }

        String hostName;

        try {
            hostName = (new URL(urlString)).getHost();
        } catch (Exception e) {
            return false;
        }

        boolean matches = matchesAllowedHost(context, hostName);
        if (!matches) {
            return false;
        }

        return true;
    }

    /**
     * The pattern needs at least one character, so an empty host fails; a null argument throws
     * from matcher.
     */
    public static boolean isValidHostname(String hostname) {
        return Pattern.compile("[[a-z][A-Z][0-9]\\-\\.]+").matcher(hostname).matches();
    }
}
