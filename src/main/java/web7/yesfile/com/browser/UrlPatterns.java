package web7.yesfile.com.browser;

import java.util.regex.Pattern;

public class UrlPatterns {
    /**
     * URLs that the WebView loads itself instead of handing them to another app.
     */
    public static final Pattern pattern = Pattern.compile(
            "(?i)(?:http|https|file|about|data|javascript):.*");
}
