/*
 * An ad provider that is never available and never shows an ad, either in a view or inline; its
 * priority is 0.
 */
package com.mivorio.dev385961.app736336;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullAdProviderC extends BaseAdProvider {
    @Override
    protected boolean isAvailable() {
        return false;
    }

    @Override
    protected boolean canShow(Activity currentActivity, View displayView) {
        return false;
    }

    @Override
    public boolean canShowInline(Activity activity, ViewGroup displayView, AdPosition position) {
        return false;
    }

    @Override
    protected int getPriority() {
        return 0;
    }
}
