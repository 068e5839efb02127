package com.mivorio.dev385961.app736336;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.mivorio.dev385961.app736336.databinding.ItemBinding;

/**
 * Implements ViewLocator for ItemBinding only. Each getter returns the matching view field of an
 * ItemBinding, or null for any other binding, so callers must check the result.
 */
public final class ViewLocatorImpl implements ViewLocator {
    @Override
    public View getHeaderView(ViewDataBinding viewDataBinding) {
        // instanceof is also false for a null binding, so null input gives null rather than an
        // exception.
        if (viewDataBinding instanceof ItemBinding) {
            return ((ItemBinding) viewDataBinding).headerView;
        }
        return null;
    }

    @Override
    public View getFooterView(ViewDataBinding viewDataBinding) {
        if (viewDataBinding instanceof ItemBinding) {
            return ((ItemBinding) viewDataBinding).footerView;
        }
        return null;
    }

    @Override
    public View getCloseButton(ViewDataBinding viewDataBinding) {
        if (viewDataBinding instanceof ItemBinding) {
            return ((ItemBinding) viewDataBinding).closeButton;
        }
        return null;
    }

    @Override
    public View getIconView(ViewDataBinding viewDataBinding) {
        if (viewDataBinding instanceof ItemBinding) {
            return ((ItemBinding) viewDataBinding).iconView;
        }
        return null;
    }

    @Override
    public View getActionView(ViewDataBinding viewDataBinding) {
        if (viewDataBinding instanceof ItemBinding) {
            return ((ItemBinding) viewDataBinding).actionView;
        }
        return null;
    }
}
