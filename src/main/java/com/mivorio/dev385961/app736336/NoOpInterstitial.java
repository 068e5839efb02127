/*
 * An interstitial helper that never shows anything: no ad is loaded, requestAd does nothing, and
 * every readiness and display check returns false. Its timing is reported as HANDLED_BY_SUBCLASS.
 */
package com.mivorio.dev385961.app736336;

import android.app.Activity;
import android.content.Context;

public final class NoOpInterstitial extends InterstitialHelperBase {
    @Override
    protected boolean isAdLoaded() {
        return false;
    }

    @Override
    protected boolean canShowIn(Activity activity) {
        return false;
    }

    @Override
    protected void requestAd() {
    }

    @Override
    protected boolean isReadyToLoad(Context context) {
        return false;
    }

    @Override
    protected ShowMode getRunTiming() {
        return ShowMode.HANDLED_BY_SUBCLASS;
    }

    @Override
    protected boolean displayAd(Activity currentActivity) {
        return false;
    }
}
