package com.mivorio.dev385961.app736336;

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
}
