/*
 * Finds the header, footer, close button, icon and action views inside a binding, whatever the
 * binding's concrete class.
 */
package com.mivorio.dev385961.app736336;

import android.databinding.ViewDataBinding;
import android.view.View;

public interface ViewLocator {

    View getHeaderView(final ViewDataBinding viewDataBinding);

    View getFooterView(final ViewDataBinding viewDataBinding);

    View getCloseButton(final ViewDataBinding viewDataBinding);

    View getIconView(final ViewDataBinding viewDataBinding);

    View getActionView(final ViewDataBinding viewDataBinding);
}
