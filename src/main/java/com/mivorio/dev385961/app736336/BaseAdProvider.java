package com.mivorio.dev385961.app736336;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * An ad source that AdLoader asks, highest priority first, whether it can fill a screen's ad
 * layout.
 */
public abstract class BaseAdProvider {

    protected abstract boolean isAvailable();

    protected abstract boolean canShow(Activity currentActivity, View displayView);

    public abstract boolean canShowInline(Activity activity, ViewGroup displayView, AdPosition position);

    protected abstract int getPriority();
}
