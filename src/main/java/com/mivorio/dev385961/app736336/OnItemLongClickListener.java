/*
 * Callback for a long press on a row, given the view and holder, returning a boolean to the
 * caller.
 */
package com.mivorio.dev385961.app736336;

import android.view.View;

public interface OnItemLongClickListener {
    boolean onItemLongClick(View view, final BindingViewHolder holder);
}
