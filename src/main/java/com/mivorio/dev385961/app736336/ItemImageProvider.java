/*
 * Returns the view inside a binding that shows the item's image.
 */
package com.mivorio.dev385961.app736336;

import android.databinding.ViewDataBinding;
import android.view.View;

public interface ItemImageProvider {
	View getItemImageViewFromBinding(final ViewDataBinding binding);
}
