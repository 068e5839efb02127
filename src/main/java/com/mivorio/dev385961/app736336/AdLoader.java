package com.mivorio.dev385961.app736336;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Fills a screen's ad layout from the app's ad providers. The app has only the null providers,
 * so in practice the layout stays empty and hidden.
 */
public final class AdLoader {

    private AdLoader() {
    }

    /** The app's providers, highest priority first. */
    private static List<BaseAdProvider> providers() {
        List<BaseAdProvider> list = new ArrayList<>(Arrays.asList(
                new NullAdProviderA(), new NullAdProviderB(), new NullAdProviderC()));
        Collections.sort(list, new Comparator<BaseAdProvider>() {
            @Override
            public int compare(BaseAdProvider a, BaseAdProvider b) {
                return Integer.compare(b.getPriority(), a.getPriority());
            }
        });
        return list;
    }

    /**
     * Shows the ad layout for the first provider that is available and can show inline at the
     * position (the provider fills it); when none can, the empty layout is hidden.
     */
    public static void loadAd(Activity activity, LinearLayout adLayout, AdPosition position) {
        for (BaseAdProvider provider : providers()) {
            if (provider.isAvailable() && provider.canShowInline(activity, adLayout, position)) {
                adLayout.setVisibility(View.VISIBLE);
                return;
            }
        }
        adLayout.setVisibility(View.GONE);
    }

    /** How many interstitials have finished; nothing in the app waits on it, tests read it. */
    static int interstitialsFinished;

    /** Told each time an interstitial is over: its action ran, or it closed or failed. */
    public static void onInterstitialFinished() {
        interstitialsFinished++;
    }
}
