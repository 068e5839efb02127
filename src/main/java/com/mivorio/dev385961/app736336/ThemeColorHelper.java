/*
 * Reads colorPrimary from the theme of the given context and releases the attribute array
 * afterwards.
 */
package com.mivorio.dev385961.app736336;

import android.content.Context;
import android.content.res.TypedArray;

/** Reads colours from the current theme. */
public final class ThemeColorHelper {

    private ThemeColorHelper() {
    }

    /** The theme's primary colour (the support library's colorPrimary), 0 when it sets none. */
    public static int getThemeColor(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.colorPrimary});
        // The finally block recycles the TypedArray even when getColor throws; results of
        // obtainStyledAttributes must be recycled after use.
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }
}
