/*
 * Sets up another feed-list screen through YouTubeActivityBase hooks. It supplies its own feed URL
 * and title resources, a 16:9 AspectRatioAdapter, grid and decoration numbers, and
 * parent-navigation checks. onCreate connects a top pull to refresh() and a bottom pull to
 * refreshFeed(true, true). onRefreshStarted switches the top spinner on. onRefreshStopped clears
 * it and, only when the bottom spinner is flagged as refreshing, clears that one after a delay and
 * scrolls the list a little. The binder and the reachability helper are static, so every instance
 * of this class shares them.
 */
package com.mivorio.dev385961.app736336;

import android.os.Bundle;
import android.support.v4.widget.BottomSwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;

public class Youtube164538 extends YouTubeActivityBase {

    /**
     * Null until the first getItemBindingUtils call creates it; after that the one binder is
     * reused.
     */
    private static ViewLocatorImpl itemBinder;
    /**
     * Created at class load and shared by all instances for isParentReachable.
     */
    private static MivorioActivity.ParentNavigationHelper reachabilityChecker = new MivorioActivity.ParentNavigationHelper();

    /**
     * Assigned in onCreate from findViewById and possibly null, which is why each access is
     * guarded.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    private BottomSwipeRefreshLayout bottomSwipeRefreshLayout;

    @Override
    protected final String getFeedUrl() {
        return getString(R.string.Youtube164538_youtube_feed_url);
    }

    @Override
    protected final void onRefreshStopped() {
        // The top spinner is cleared after either kind of refresh.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }

        // All three conditions must hold before anything is posted, so a top-pull refresh never
        // triggers the delayed scroll.
        if (bottomSwipeRefreshLayout != null && bottomSwipeRefreshLayout.refreshing && this.recyclerView != null) {

            // After a short delay, hide the bottom indicator and scroll the list down by 64dp.
            this.recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Read when the runnable executes, 350 ms later, rather than at the time of
                    // posting.
                    bottomSwipeRefreshLayout.setRefreshing(false);
                    recyclerView.smoothScrollBy(0, DimensionUtils.dpToPx(Youtube164538.this, 64.0F));
                }
            }, 350);
        }
    }

    @Override
    protected final void onRefreshStarted() {
        // Leaves the bottom spinner untouched; onRefreshStopped clears it only when its refreshing
        // flag is set.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // The aspect ratio reaches the adapter as the string "16:9".
        return new AspectRatioAdapter(this, "16:9");
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Youtube164538_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "YouTube";
    }

    @Override
    protected float getDecorationSize() {
        return 4;
    }

    @Override
    protected int getDecorationType() {
        return 1;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public ViewLocator getItemBindingUtils() {
        // Whichever instance calls first creates the binder, and later calls from any instance get
        // that same one back.
        if (itemBinder == null) itemBinder = new ViewLocatorImpl();
        return itemBinder;
    }

    @Override
    protected int getLayoutColumns() {
        return 4;
    }

    @Override
    protected boolean getLayoutMatchNaturalSpanSize() {
        return true;
    }

    @Override
    protected float getLayoutMaxSpanSize() {
        return 0;
    }

    @Override
    protected int getLayoutMaxSpansLandscape() {
        // Landscape may use 5 spans. Portrait stays at 4, equal to the minimum spans and to the
        // column count.
        return 5;
    }

    @Override
    protected int getLayoutMaxSpansPortrait() {
        return 4;
    }

    @Override
    protected float getLayoutMinSpanSize() {
        return 180;
    }

    @Override
    protected int getLayoutMinSpans() {
        return 4;
    }

    @Override
    protected int getLayoutStyle() {
        return 0;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Uses a common array resource, whereas the feed URL and titles come from resources named
        // after this screen.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Passes this activity and the fixed key "material" to the shared helper.
        return reachabilityChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The analytics title above reads this same string resource.
        setToolbarTitle(R.string.Youtube164538_activity_title);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A top pull runs refresh().
                    refresh();
                }
            });
        }

        bottomSwipeRefreshLayout = (BottomSwipeRefreshLayout) findViewById(R.id.bottom_swipe_container);
        if (bottomSwipeRefreshLayout != null) {
            bottomSwipeRefreshLayout.setOnBottomRefreshListener(new BottomSwipeRefreshLayout.OnBottomRefreshListener() {
                @Override
                public void onBottomRefresh() {
                    // A bottom pull goes straight to refreshFeed(true, true), bypassing refresh().
                    refreshFeed(true, true);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu items are inflated before the superclass call, whose return value decides whether
        // the menu appears.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.youtube_list_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * These three lifecycle overrides only delegate to the superclass.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        // The gesture wiring in onCreate depends on this layout holding swipe_container and
        // bottom_swipe_container.
        setContentView(R.layout.youtube_main);
    }
}
