/*
 * Static Uri helpers: one passes its input through untouched, the other adds an http scheme to a
 * Uri that lacks one.
 */
package com.mivorio.dev385961.app736336;

import android.net.Uri;

/** Makes the Uri a link is handed on with. */
public final class UriFactory {

    private UriFactory() {
    }

    /**
     * Hands on the Uri it is given. The number is an opaque argument of the caller and is not
     * read here.
     */
    public static Uri prepareUri(Uri uri, int code) {
        return uri;
    }

    /** A browser needs a scheme: an address without one is taken as http. */
    public static Uri toBrowserUri(Uri uri) {
        if (uri.getScheme() == null) {
            // The whole string form is prefixed, so a bare host with a path becomes an http Uri
            // with that host and path; a Uri that already has any scheme, ftp included, is
            // returned as it is.
            return Uri.parse("http://" + uri.toString());
        }
        return uri;
    }
}
