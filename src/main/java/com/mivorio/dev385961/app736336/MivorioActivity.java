package com.mivorio.dev385961.app736336;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of every screen: sets the content view, the action bar and its title, reports the screen to
 * analytics and loads the ad once the screen is shown. Subclasses answer the hooks below.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    private boolean delayedAdLoadPosted;

    /**
     * Calls one of the setContentView overloads with the screen's layout.
     */
    protected abstract void setContentView();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract boolean isDetailActivity();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean isParentReachable();

    /**
     * The class names of the top-level screens; a screen listed here has no parent to go up to.
     */
    public abstract String[] getParentClassNamesArray();

    /**
     * The style laid over the theme of a detail screen.
     */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme attributes must be in place before the window and its views are made.
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (isToolbarEnabled()) {
                actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
        AnalyticsTracker.trackEvent(getActivityTypeForAnalytics(), "View", getActivityTitleForAnalytics());
    }

    protected void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted after the first resume, so the ad loads once the screen is shown.
        if (!delayedAdLoadPosted) {
            delayedAdLoadPosted = true;
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        onDelayedAdLoad();
                    }
                }
            });
        }
    }

    public void onDelayedAdLoad() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up leaves this screen for the one below it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Decides whether a screen shows Up: only screens that are not top-level have a parent.
     */
    public static class ParentNavigationHelper {
        public boolean isParentReachable(MivorioActivity activity, String style) {
            String name = activity.getClass().getSimpleName();
            for (String parentClassName : activity.getParentClassNamesArray()) {
                if (parentClassName.equals(name)) {
                    return false;
                }
            }
            return true;
        }
    }
}
