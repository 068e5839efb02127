/*
 * Exercises YouTubeService end to end through FeedProvider. Before each test
 * VideoFeedStandIn.install() serves the feed, and a channel row is inserted for the app's feed
 * URL. Each run calls onHandleIntent directly on a created service, so the work finishes before
 * the assertions. Results are read through listed(), which applies the screen's channel and
 * last_update filter, and compared with feed(), built from the videos.tsv data.
 */
package com.mivorio.dev385961.app736336;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.mivorio.dev385961.app736336.stubs.VideoFeedStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** YouTubeService and FeedProvider against the feed stand-in, as Youtube164537's refreshes use them. */
@RunWith(RobolectricTestRunner.class)
public class FeedServiceTest {

    /**
     * Shared prefix of the two status actions; the tests append STARTING or PROCESSED.
     */
    private static final String ACTION = "com.mivorio.dev385961.app736336.intent.action.FEED_";

    private Application app;
    private ContentResolver resolver;
    private String url;
    private long channelId;

    @Before
    public void setUp() {
        // Installed before anything fetches, so every service run in these tests reads the served
        // feed.
        VideoFeedStandIn.install();
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        url = app.getString(R.string.Youtube164537_youtube_feed_url);
        // The id comes from the inserted row's Uri and is passed as CHANNEL_ID on every run.
        channelId = ContentUris.parseId(resolver.insert(FeedContract.ChannelContract.CONTENT_URI, channel(url)));
    }

    @After
    public void tearDown() {
        // The failing switch is static, so it is reset here to keep one test's failures from
        // reaching the next.
        VideoFeedStandIn.setFeedsFailing(false);
    }

    @Test
    public void firstPageIsStoredInFeedOrderAndAnnounced() throws Exception {
        runService(false);

        // The first page holds the first 20 videos. listed() passes no sort order, so this also
        // checks that the provider returns rows in the order they were inserted.
        assertEquals(feed().subList(0, 20), listed());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(ACTION + "STARTING", sent.get(0).getAction());
        assertEquals(url, sent.get(0).getStringExtra("URL"));
        assertProcessedLast();
    }

    @Test
    public void nextPageAddsItsVideosAndAfterTheLastPageNothingIsAdded() throws Exception {
        runService(false);
        // Page two is stamped later than the refresh date page one stored, so the rows of both
        // pages are listed together.
        runService(true);
        assertEquals(feed(), listed());

        // After the last page no token is stored, so this run fetches nothing, the list stays the
        // same and the processed broadcast is still sent.
        runService(true);
        assertEquals(feed(), listed());
        assertProcessedLast();
    }

    @Test
    public void failedFetchKeepsTheStoredVideosAndStillReportsProcessed() throws Exception {
        runService(false);
        // The next first-page refresh fails, so the refresh date and the rows it selects stay as
        // before.
        VideoFeedStandIn.setFeedsFailing(true);
        runService(false);

        assertEquals(feed().subList(0, 20), listed());
        assertProcessedLast();
    }

    @Test
    public void storeKeepsOneChannelPerLinkAndOneItemPerChannelAndVideo() {
        // last_update is set first so that a second insert overwriting the channel would show up
        // in the check below.
        ContentValues lastUpdate = new ContentValues();
        lastUpdate.put("last_update", "2024-01-01 00:00:00.000");
        resolver.update(FeedContract.ChannelContract.CONTENT_URI, lastUpdate, "_id=?", new String[] {channelId + ""});
        // Same link, different title: the existing id comes back, the channel stays a single row,
        // and its last_update is kept.
        Uri again = resolver.insert(FeedContract.ChannelContract.CONTENT_URI, channel("other title"));
        assertEquals(channelId, ContentUris.parseId(again));
        try (Cursor c = resolver.query(again, null, null, null, null)) {
            c.moveToFirst();
            assertEquals(1, c.getCount());
            assertEquals("2024-01-01 00:00:00.000", c.getString(c.getColumnIndexOrThrow("last_update")));
        }

        // A different link makes a separate channel with its own id.
        ContentValues other = channel("other");
        other.put("link", url + "&other");
        long otherChannel = ContentUris.parseId(resolver.insert(FeedContract.ChannelContract.CONTENT_URI, other));
        // The second insert of video v1 for this channel replaces the first, while the other
        // channel keeps its own v1 row: two rows in all, this channel's titled second.
        insertItem(channelId, "first");
        insertItem(channelId, "second");
        insertItem(otherChannel, "elsewhere");
        try (Cursor c = resolver.query(FeedContract.ItemContract.CONTENT_URI, new String[] {"title"},
                "video_id=?", new String[] {"v1"}, null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("second", c.getString(0));
        }
    }

    private ContentValues channel(String title) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("link", url);
        return values;
    }

    private void insertItem(long channel, String title) {
        ContentValues values = new ContentValues();
        values.put("channel_id", channel);
        values.put("video_id", "v1");
        values.put("title", title);
        resolver.insert(FeedContract.ItemContract.CONTENT_URI, values);
    }

    private void runService(boolean nextPage) {
        Intent intent = new Intent(app, YouTubeService.class).putExtra("URL", url)
                .putExtra("CHANNEL_ID", channelId).putExtra("REMOVE_ITEMS_NOT_IN_FEED", true)
                .putExtra("NEXT_PAGE", nextPage);
        // create() gives a service with a context; calling onHandleIntent directly runs the work
        // on the test thread instead of the worker queue.
        Robolectric.buildService(YouTubeService.class, intent).create().get().onHandleIntent(intent);
    }

    private void assertProcessedLast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Checks only the last broadcast: it must be PROCESSED and carry this feed's URL.
        Intent last = sent.get(sent.size() - 1);
        assertEquals(ACTION + "PROCESSED", last.getAction());
        assertEquals(url, last.getStringExtra("URL"));
    }

    /** The rows the screen's loader selects: this channel's, stamped since its last refresh date. */
    private List<String> listed() {
        // The name must match YouTubeService's REFRESH_DATES, and mode 0 is MODE_PRIVATE.
        String since = app.getSharedPreferences("com.mivorio.dev385961.app736336.YouTubeRefreshDates", 0)
                .getString(Long.toString(channelId), null);
        List<String> rows = new ArrayList<>();
        try (Cursor c = resolver.query(FeedContract.ItemContract.CONTENT_URI,
                new String[] {"video_id", "title", "pubdate", "thumb"},
                "channel_id = ? AND last_update >= ?", new String[] {channelId + "", since}, null)) {
            while (c.moveToNext()) {
                // Joined as video_id|title|pubdate|thumb, the same shape feed() builds.
                rows.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3));
            }
        }
        return rows;
    }

    /** The playlist in the stand-in's data, in its order, as the list should show it. */
    private static List<String> feed() throws Exception {
        List<String> rows = new ArrayList<>();
        // The path is resolved against the working directory, so the tests must run from the
        // directory that holds stubs.
        for (String line : Files.readAllLines(Paths.get("stubs", "videos.tsv"))) {
            String[] v = line.split("\t");
            // Column 0 is the playlist id; only rows of this playlist count, in file order.
            if (v[0].equals("PLmivorioDemo164537")) {
                // The columns are reordered to match listed(): v[1] is the video id, v[3] the
                // title, v[2] the publish date, and the expected thumbnail is built from the video
                // id, as the high size the service prefers.
                rows.add(v[1] + "|" + v[3] + "|" + v[2] + "|https://i.ytimg.com/vi/" + v[1] + "/hqdefault.jpg");
            }
        }
        return rows;
    }
}
