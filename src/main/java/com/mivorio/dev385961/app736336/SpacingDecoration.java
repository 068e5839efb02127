/*
 * Gives every item the same spacing on all sides and pads the list to match, so gaps at the edges
 * equal gaps between items.
 */
package com.mivorio.dev385961.app736336;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class SpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpacingDecoration(Context context, float spacing) {
        // Each side gets half the dp value. With 8dp, items get 4dp per side, so neighbours sit
        // 8dp apart, and list padding of 4dp plus the item's 4dp also makes 8dp at the edges.
        this.spacing = DimensionUtils.dpToPx(context, spacing / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the left padding is checked, so setPadding runs once and later calls skip it.
        // Turning clipping off lets items scroll through the padded area.
        if (parent.getPaddingLeft() != spacing) {
            parent.setPadding(spacing, spacing, spacing, spacing);
            parent.setClipToPadding(false);
        }

        outRect.top = spacing;
        outRect.bottom = spacing;
        outRect.left = spacing;
        outRect.right = spacing;
    }
}
