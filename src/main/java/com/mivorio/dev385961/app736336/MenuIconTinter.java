/*
 * Tints a menu item's icon in place; a null item, or an item without an icon, is left unchanged.
 */
package com.mivorio.dev385961.app736336;

import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.MenuItem;

public final class MenuIconTinter {

    public static void tintIcon(MenuItem menuItem, int tintColour) {
        if (menuItem != null) {
            Drawable icon = menuItem.getIcon();
            if (icon != null) {
                // Wrapping and mutating give this icon its own drawable state, so the tint does
                // not spread to other users of the same drawable.
                icon = DrawableCompat.wrap(icon);
                DrawableCompat.setTint(icon.mutate(), tintColour);
                menuItem.setIcon(icon);
            }
        }
    }
}
