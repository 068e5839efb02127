package com.mivorio.dev385961.app736336;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public final class UrlChecker {

    static boolean pending;
    static boolean verified;

    /**
     * This is a blocking network call, so on Android it must not run on the main thread. Only
     * status 200 counts as reachable; any other code or failure gives false.
     */
    public static boolean isUrlReachable(String urlString) {
        boolean ok = false;
        // An empty string returns false without connecting; a null string throws.
        if (urlString.length() > 0) {
            try {
                URL url = new URI(urlString).toURL();
                HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                try {
                    httpConn.setRequestMethod("HEAD");
                    int responseCode = httpConn.getResponseCode();
                    ok = responseCode == HttpURLConnection.HTTP_OK;
                }
                finally {
                    httpConn.disconnect();
                }
            }
            catch (URISyntaxException e) {
                e.printStackTrace();
            }
            catch (MalformedURLException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ok;
    }

    /** Toasts cut a longer text to this many characters, the last being an ellipsis. */
    private static final int MAX_DISPLAY_LENGTH = 50;

    /** Links to the app's own screens: mivorio://Name or mivorio://Name/page. */
    public static boolean isInternalLink(Uri uri) {
        return "mivorio".equals(uri.getScheme());
    }

    /** The schemes the WebView loads itself; everything else is handed to other apps. */
    public static boolean isWebViewLink(Uri uri) {
        String scheme = uri.getScheme();
        return "http".equals(scheme) || "https".equals(scheme)
                || "file".equals(scheme) || "about".equals(scheme);
    }

    /**
     * Rebuilds a tel link as the dialer expects it. Uri.parse cuts a '#' (as in *123#) off as a
     * fragment and a page may write tel://; the number is put back whole and encoded.
     */
    public static Uri toDialUri(Uri uri) {
        String number = uri.getSchemeSpecificPart();
        if (uri.getFragment() != null) {
            number = number + "#" + uri.getFragment();
        }
        if (number.startsWith("//")) {
            number = number.substring(2);
        }
        return Uri.fromParts("tel", number, null);
    }

    /** The link as a reader sees it, with its escapes decoded. */
    public static String toDisplayString(Uri uri) {
        return Uri.decode(uri.toString());
    }

    /** Cuts a long text down for a toast. */
    public static String shortenForDisplay(String text) {
        if (text.length() <= MAX_DISPLAY_LENGTH) {
            return text;
        }
        return text.substring(0, MAX_DISPLAY_LENGTH - 1) + "\u2026";
    }
}
