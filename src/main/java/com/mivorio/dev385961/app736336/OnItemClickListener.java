/*
 * Callback for a tap on a list row, given the tapped view and its holder.
 */
package com.mivorio.dev385961.app736336;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, final BindingViewHolder holder);
}
