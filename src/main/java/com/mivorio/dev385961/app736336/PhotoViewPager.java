/*
 * Adds to ViewPager a public slot for the current page's photo view and a named wrapper for
 * changing page. Nothing in this class writes the slot, so it holds whatever outside code last
 * stored there, null included.
 */
package com.mivorio.dev385961.app736336;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The gallery's pager, one photo a page. It remembers the current page's photo view for whoever
 * needs it; the gallery clears that reference when the page changes.
 */
public class PhotoViewPager extends ViewPager {

    /** The photo view of the current page, or null once the page has changed. */
    public View currentPhotoView;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Moves to the page at position, sliding there when smooth is true. */
    public void setCurrentPage(int position, boolean smooth) {
        // Plain delegation: with smooth false the pager jumps to the page without the sliding
        // animation.
        setCurrentItem(position, smooth);
    }
}
