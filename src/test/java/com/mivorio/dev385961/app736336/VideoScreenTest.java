/*
 * Drives the Youtube164537 screen under Robolectric, with every feed request answered by
 * VideoFeedStandIn, which is installed once for the class before anything fetches. Each test opens
 * the screen and then calls runServices. That runs the services the screen started on the test
 * thread and pumps the main looper until the grid's adapter holds the expected count. pull and
 * scrollToEnd simulate gestures and settle the refresh spinners, so a test can check what a pull
 * started. Expected titles and ids come from videos(), which reads the same videos.tsv rows the
 * feed answers from, so the test and the feed agree on order.
 */
package com.mivorio.dev385961.app736336;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.BottomSwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import com.mivorio.dev385961.app736336.stubs.VideoFeedStandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The video feed screens, started as the launcher starts them, against the feed stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoScreenTest {

    /**
     * Selects this screen's rows in videos.tsv, whose first column is the playlist id, so
     * startsWith picks them out.
     */
    private static final String PLAYLIST = "PLmivorioDemo164537";

    @BeforeClass
    public static void installStandIn() {
        // Must run before any fetch; later calls to install return at once.
        VideoFeedStandIn.install();
    }

    @Test
    public void openFetchesTheFeedAndShowsItsVideosInOrder() throws Exception {
        Youtube164537 screen = open();
        // runServices returns the intents it ran, so a size of 1 means opening started exactly one
        // fetch, and 20 is how many videos that fetch must put in the grid.
        List<Intent> fetches = runServices(screen, 20);
        assertEquals(1, fetches.size());
        assertEquals(screen.getString(R.string.Youtube164537_youtube_feed_url), fetches.get(0).getStringExtra("URL"));

        RecyclerView list = screen.findViewById(R.id.recycler_view);
        List<String[]> videos = videos();
        // At least five rows must be laid out so the loop checks more than a trivial prefix; only
        // laid-out children are compared, child i against the title (column 3) of the i-th feed
        // row.
        assertTrue(list.getChildCount() > 4);
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(videos.get(i)[3], ((TextView) list.getChildAt(i).findViewById(R.id.headerView)).getText());
        }
        // The refresh item's expanded action view is its spinner; it and the pull indicator must
        // both be stopped once the fetch is done.
        assertFalse(refreshItem(screen).isActionViewExpanded());
        assertFalse(((SwipeRefreshLayout) screen.findViewById(R.id.swipe_container)).isRefreshing());
    }

    @Test
    public void reopenWithinFiveMinutesFetchesOnlyWhenForced() throws Exception {
        // The first screen runs to completion and is destroyed, so the second open can only show
        // what the app kept from it.
        ActivityController<Youtube164537> first = Robolectric.buildActivity(Youtube164537.class).setup();
        runServices(first.get(), 20);
        first.pause().stop().destroy();

        Youtube164537 screen = open();
        // Twenty videos with no service started shows they came from the first visit, not from a
        // new fetch.
        assertEquals(20, items(screen));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // A 300 px downward pull and the refresh menu item each force a fetch anyway, one service
        // apiece.
        pull(screen, 300);
        assertEquals(1, runServices(screen, 20).size());
        shadowOf(screen).clickMenuItem(R.id.refresh);
        assertEquals(1, runServices(screen, 20).size());
    }

    @Test
    public void anEarlierScreenRefreshesItsOwnFeedAfterAnotherOpens() throws Exception {
        Youtube164537 first = open();
        runServices(first, 20);
        // Opening Youtube164538 starts its own fetch, and runServices drains the application's
        // whole queue, so that fetch is index 0 and the refresh is index 1, which must still carry
        // Youtube164537's URL.
        Robolectric.buildActivity(Youtube164538.class).setup();
        shadowOf(first).clickMenuItem(R.id.refresh);
        List<Intent> fetches = runServices(first, 20);
        assertEquals(2, fetches.size());
        assertEquals(first.getString(R.string.Youtube164537_youtube_feed_url), fetches.get(1).getStringExtra("URL"));
    }

    @Test
    public void pullUpAtTheEndAddsTheNextPageUntilTheLast() throws Exception {
        Youtube164537 screen = open();
        runServices(screen, 20);
        BottomSwipeRefreshLayout bottom = screen.findViewById(R.id.bottom_swipe_container);

        scrollToEnd(screen);
        // An upward pull reaches the bottom layout only at the end of the list; the next page
        // grows the grid from 20 to 25, the count that runServices waits for.
        pull(screen, -300);
        assertTrue(bottom.refreshing);
        assertEquals(1, runServices(screen, 25).size());
        // Advances the looper 400 ms so the delayed end of the bottom refresh has run before
        // refreshing is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(bottom.refreshing);
        scrollToEnd(screen);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        View last = list.getChildAt(list.getChildCount() - 1);
        // Index 24 is the 25th row, so finding its title on the last laid-out child shows the
        // second page was appended after the first.
        assertEquals(videos().get(24)[3], ((TextView) last.findViewById(R.id.headerView)).getText());

        pull(screen, -300);
        // A pull at the last page still starts one fetch, but the count stays 25 because nothing
        // is appended.
        assertEquals(1, runServices(screen, 25).size());
        assertEquals(25, items(screen));
    }

    @Test
    public void pullUpBeforeTheEndOnlyScrollsTheList() throws Exception {
        Youtube164537 screen = open();
        runServices(screen, 20);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // The list must still be able to scroll down, which is why the upward pull below is taken
        // as a scroll.
        assertTrue(list.canScrollVertically(1));

        pull(screen, -300);
        assertFalse(((BottomSwipeRefreshLayout) screen.findViewById(R.id.bottom_swipe_container)).refreshing);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertTrue(list.computeVerticalScrollOffset() > 0);
    }

    @Test
    public void tapOpensTheVideosWatchPage() throws Exception {
        Youtube164537 screen = open();
        runServices(screen, 20);
        RecyclerView list = screen.findViewById(R.id.recycler_view);

        // Child 1 is the second video; the click goes to its actionView, and the watch URL is
        // built from column 1, the video id.
        list.getChildAt(1).findViewById(R.id.actionView).performClick();
        Intent watch = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, watch.getAction());
        assertEquals("https://www.youtube.com/watch?v=" + videos().get(1)[1], watch.getDataString());
    }

    @Test
    public void failedFetchStopsTheSpinnerAndKeepsTheVideos() throws Exception {
        Youtube164537 screen = open();
        runServices(screen, 20);
        // The failing flag is a JVM-wide system property, hence the reset in finally.
        VideoFeedStandIn.setFeedsFailing(true);
        try {
            shadowOf(screen).clickMenuItem(R.id.refresh);
            // The grid already holds 20 items, so runServices returns as soon as the looper is
            // idle.
            assertEquals(1, runServices(screen, 20).size());
        } finally {
            VideoFeedStandIn.setFeedsFailing(false);
        }
        assertFalse(refreshItem(screen).isActionViewExpanded());
        assertEquals(20, items(screen));
    }

    /** Span count: one per 180 dp of width, at least 4, at most 4 upright and 5 lying. */
    @Test
    public void gridSpansFollowWidthAndOrientation() {
        // Worked through the rule above: 1100 dp gives 6 spans, which is capped to 5 lying and to
        // 4 upright, and 800 dp gives 4. The qualifier is the assertion message, so a failure
        // names its case.
        String[][] cases = {{"w1100dp-h600dp-land", "5"}, {"w800dp-h600dp-land", "4"}, {"w1100dp-h1400dp-port", "4"}};
        for (String[] c : cases) {
            RuntimeEnvironment.setQualifiers(c[0]);
            // The qualifiers apply to activities built afterwards, so each case opens a fresh
            // screen.
            RecyclerView list = open().findViewById(R.id.recycler_view);
            assertEquals(c[0], Integer.parseInt(c[1]), ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        }
    }

    private static Youtube164537 open() {
        // setup runs create, start, resume and visible, so the screen is laid out and its first
        // fetch has been started when this returns.
        return Robolectric.buildActivity(Youtube164537.class).setup().get();
    }

    private static MenuItem refreshItem(Youtube164537 screen) {
        return shadowOf(screen).getOptionsMenu().findItem(R.id.refresh);
    }

    private static int items(Youtube164537 screen) {
        // Counts the adapter's items, which can be more than the laid-out children.
        return ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    /** Runs the services the screen started, then waits until its grid holds that many videos. */
    private static List<Intent> runServices(Youtube164537 screen, int videos) throws InterruptedException {
        List<Intent> ran = new ArrayList<>();
        Intent intent;
        // Each service is built and its onHandleIntent is called on this thread, so the fetch
        // finishes before the next intent is taken; services started meanwhile are drained too.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildService(YouTubeService.class, intent).create().get().onHandleIntent(intent);
            ran.add(intent);
        }
        // Idles the looper and sleeps in 20 ms steps, giving up after 250 tries (about 5 s)
        // without failing; the caller's asserts then catch a wrong count.
        for (int i = 0; i < 250 && items(screen) != videos; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle runs work posted after the count was reached.
        shadowOf(Looper.getMainLooper()).idle();
        return ran;
    }

    private static void scrollToEnd(Youtube164537 screen) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // scrollToPosition only requests the scroll; idling lets the layout run so the last item
        // is laid out.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags a finger down (positive) or up the grid's refresh layouts and lets the spinner settle. */
    private static void pull(Youtube164537 screen, float distance) {
        View target = screen.findViewById(R.id.swipe_container);
        // The gesture starts at the layout's centre, and ten moves 10 ms apart cover the distance:
        // -300 steps y by -30 each, and the up lands at t + 110.
        float x = target.getWidth() / 2f;
        float y = target.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            target.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + distance * i / 10, 0));
        }
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + distance, 0));
        // SwipeRefreshLayout tells its listener when its spinner's move into place has ended, which
        // it learns while drawing; a test's window draws no frames. So that animation is set in the
        // past and the layout drawn twice: the first draw ends it, the second reports the end.
        ViewGroup layout = (ViewGroup) target;
        for (int i = 0; i < layout.getChildCount(); i++) {
            Animation animation = layout.getChildAt(i).getAnimation();
            if (animation != null) animation.setStartTime(layout.getDrawingTime() - 1000);
        }
        Canvas canvas = new Canvas(Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888));
        layout.draw(canvas);
        layout.draw(canvas);
        // A second of looper time lets the callbacks posted by the refresh listener run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The stand-in's rows of this screen's playlist, in feed order: id, video id, date, title. */
    private static List<String[]> videos() throws IOException {
        List<String[]> rows = new ArrayList<>();
        // Read relative to the working directory, like VideoFeedStandIn, so the tests must run
        // from the project root.
        for (String line : Files.readAllLines(Paths.get("stubs", "videos.tsv"))) {
            if (line.startsWith(PLAYLIST)) rows.add(line.split("\t"));
        }
        return rows;
    }
}
