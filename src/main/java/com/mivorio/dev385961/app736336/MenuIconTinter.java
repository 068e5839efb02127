package com.mivorio.dev385961.app736336;

import android.graphics.drawable.Drawable;
import android.support.v4.a.a.a;
import android.view.MenuItem;

public final class MenuIconTinter {

    /**
     * A null item, or an item without an icon, is left unchanged.
     */
    public static void tintIcon(MenuItem menuItem, int tintColour) {
        if (menuItem != null) {
            Drawable icon = menuItem.getIcon();
            if (icon != null) {
                icon = a.e(icon);
                // mutate() keeps the tint from spreading to other drawables that share this icon's
                // state.
                a.a(icon.mutate(), tintColour);
                menuItem.setIcon(icon);
            }
        }
    }
}
