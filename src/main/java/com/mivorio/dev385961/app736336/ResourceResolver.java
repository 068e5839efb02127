/*
 * Finds a layout resource for an activity from its lower-cased simple class name, looked up at run
 * time through getIdentifier.
 */
package com.mivorio.dev385961.app736336;

import android.app.Activity;

import java.util.Locale;

/** Finds a screen's own resources by the screen's name. */
public final class ResourceResolver {

    private ResourceResolver() {
    }

    /**
     * The layout named after the screen's class in lower case (youtube164537 for Youtube164537),
     * or 0 when there is none.
     */
    public static int resolveLayoutId(Activity activity) {
        String name = activity.getClass().getSimpleName().toLowerCase(Locale.ROOT);
        return activity.getResources().getIdentifier(name, "layout", activity.getPackageName());
    }
}
