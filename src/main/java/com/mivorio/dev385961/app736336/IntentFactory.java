package com.mivorio.dev385961.app736336;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Builds and starts the intents that take a link out of the WebView. */
public final class IntentFactory {

    /** The extra naming the asset page a screen opens instead of its own content. */
    static final String EXTRA_NAVIGATION_PAGE = "com.mivorio.dev385961.app736336.NAVIGATION_PAGE";

    private IntentFactory() {
    }

    /** sms and smsto links open a message to the number; other schemes are viewed. */
    public static Intent createIntent(Uri uri, String scheme) {
        if ("sms".equals(scheme) || "smsto".equals(scheme)) {
            return new Intent(Intent.ACTION_SENDTO, uri);
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * Opens the listed screen that a mivorio://Name[/page] link names, with the page as the
     * navigation extra. False when the name is not listed or the screen can't be started.
     */
    public static boolean openInternalLink(Activity activity, Uri uri) {
        String className = NotificationSetup.resolveActivityClass(activity, uri.getHost());
        if (className.length() == 0) {
            return false;
        }
        try {
            Class<?> clazz = activity.getClassLoader().loadClass(className);
            Intent intent = new Intent(activity, clazz);
            intent.putExtra(EXTRA_NAVIGATION_PAGE, uri.getPath());
            activity.startActivity(intent);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Views the url in another app. Throws ActivityNotFoundException when none takes it; outside
     * an activity the intent needs NEW_TASK.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
