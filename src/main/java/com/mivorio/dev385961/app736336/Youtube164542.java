/*
 * Sets up one YouTube feed list screen on top of YouTubeActivityBase. It supplies the feed URL and
 * title from string resources, a 16:9 AspectRatioAdapter, grid numbers and decoration settings. It
 * also wires two pull gestures to reloads: a top pull calls refresh() and a bottom pull calls
 * refreshFeed(true, true). The onRefreshStarted and onRefreshStopped overrides switch the matching
 * spinners on and off. Both swipe views are looked up after super.onCreate returns, and a missing
 * one leaves its gesture unwired.
 */
package com.mivorio.dev385961.app736336;

import android.os.Bundle;
import android.support.v4.widget.BottomSwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

public class Youtube164542 extends YouTubeActivityBase {

    /**
     * Static, so it is created on the first getItemBindingUtils call and reused by every later
     * instance of this screen.
     */
    private static ViewLocatorImpl viewLocator;
    private SwipeRefreshLayout swipeRefresh;
    private BottomSwipeRefreshLayout bottomSwipeRefresh;
    private static MivorioActivity.ParentNavigationHelper parentReachability = new MivorioActivity.ParentNavigationHelper();

    /**
     * The top spinner is cleared at once; only the bottom spinner waits for the delay below.
     */
    @Override
    protected final void onRefreshStopped() {
        if (this.swipeRefresh != null)
            this.swipeRefresh.setRefreshing(false);
        // The bottom spinner is cleared only when its refreshing flag is set and the list exists. The 350
        // ms delay lets the new rows lay out before the list scrolls down by 64 dp to show them.
        if (bottomSwipeRefresh != null && bottomSwipeRefresh.refreshing && recyclerView != null) {
            // The runnable reads the fields when it runs, 350 ms later, not when it is posted.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    bottomSwipeRefresh.setRefreshing(false);
                    // The 64 dp offset is converted to pixels with this activity as the context
                    // before scrolling.
                    recyclerView.smoothScrollBy(0, DimensionUtils.dpToPx(Youtube164542.this, 64.0F));
                }
            }, 350L);
        }
    }

    /**
     * Only the top spinner is switched on; this class never sets the bottom one to refreshing, and
     * only clears it in onRefreshStopped.
     */
    @Override
    protected final void onRefreshStarted() {
        if (this.swipeRefresh != null)
            this.swipeRefresh.setRefreshing(true);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // The aspect ratio is passed as the string "16:9".
        return new AspectRatioAdapter(this, "16:9");
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Youtube164542_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // A fixed label is reported as the activity type, while the title comes from string
        // resources.
        return "YouTube";
    }

    @Override
    protected String getFeedUrl() {
        return getString(R.string.Youtube164542_youtube_feed_url);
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

    /**
     * Lazy creation with no lock; the shared instance is stored in the static field on the first
     * call.
     */
    @Override
    public ViewLocator getItemBindingUtils() {
        if (viewLocator == null) {
            viewLocator = new ViewLocatorImpl();
        }
        return viewLocator;
    }

    /**
     * Read together by the base class: the minimum span count (4) equals the portrait maximum (4),
     * while landscape allows up to 5.
     */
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
        // Read from resources on every call, not cached.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Computed on each call through the shared static helper, passing this activity and the
        // "material" key.
        return parentReachability.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first, so the base class is set up before the toolbar title is set
        // and views are looked up.
        super.onCreate(savedInstanceState);
        this.setToolbarTitle(R.string.Youtube164542_activity_title);
        // findViewById returns null when the layout has no such id; the listener is then skipped.
        this.swipeRefresh = (SwipeRefreshLayout)this.findViewById(R.id.swipe_container);
        if (this.swipeRefresh != null) {
            this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public final void onRefresh() {
                    Youtube164542.this.refresh();
                }
            });
        }
        this.bottomSwipeRefresh = (BottomSwipeRefreshLayout)this.findViewById(R.id.bottom_swipe_container);
        if (this.bottomSwipeRefresh != null) {
            this.bottomSwipeRefresh.setOnBottomRefreshListener(new BottomSwipeRefreshLayout.OnBottomRefreshListener() {
                @Override
                public final void onBottomRefresh() {
                    // Unlike the top pull, which goes through refresh(), the bottom pull calls
                    // refreshFeed with both flags true.
                    refreshFeed(true, true);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.youtube_list_options_menu, menu);
        // The menu is inflated before calling super, so the base class sees these items in the
        // menu it receives.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * This and the next two overrides only pass through. No state of this class is saved, so
     * swipeRefresh and bottomSwipeRefresh are found again in onCreate.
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
        // youtube_main must contain swipe_container and bottom_swipe_container for onCreate to
        // wire both gestures.
        this.setContentView(R.layout.youtube_main);
    }
}
