package com.mivorio.dev385961.app736336;

import android.content.Context;

/** Converts sizes given in dp to pixels of the current screen. */
public final class DimensionUtils {

    private DimensionUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
