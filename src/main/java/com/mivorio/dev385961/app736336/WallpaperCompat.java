/*
 * Static helpers for setting a photo as the wallpaper. prefersChooser always answers true,
 * hasChooserFallback asks the package manager whether any activity handles ACTION_SET_WALLPAPER,
 * and showChooserFallback starts that request.
 */
package com.mivorio.dev385961.app736336;

import android.app.Activity;
import android.content.Intent;

/** How a photo becomes the wallpaper on this device. */
public final class WallpaperCompat {

    private WallpaperCompat() {
    }

    /**
     * The "Set as" chooser lets the user pick the app that crops and sets the photo, so it is
     * preferred over writing the wallpaper directly.
     */
    public static boolean prefersChooser() {
        return true;
    }

    /** True when some app on the device handles the system's set-wallpaper request. */
    public static boolean hasChooserFallback() {
        Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
        // Uses the application object because no context is passed in; getInstance returns null
        // until MivorioApplication.onCreate has run, so this must not be called before that.
        return intent.resolveActivity(MivorioApplication.getInstance().getPackageManager()) != null;
    }

    /**
     * Opens the system's set-wallpaper request; with several wallpaper apps the system lets the
     * user choose among them.
     */
    public static void showChooserFallback(Activity activity) {
        // startActivity throws ActivityNotFoundException when nothing handles the intent, so call
        // hasChooserFallback first.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
