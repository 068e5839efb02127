/*
 * Handles one refresh request per intent on IntentService's single worker thread, so requests
 * queue and never overlap. Each run reads URL, CHANNEL_ID and NEXT_PAGE, announces itself, fetches
 * one JSON page, converts all of its items to rows and bulk-inserts them. It then saves the next
 * page token and, for a first page, the refresh time. State between runs lives in two private
 * preference files keyed by channel id, and a run that throws while fetching or parsing leaves
 * both of them untouched.
 */
package com.mivorio.dev385961.app736336;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fetches one page of a YouTube playlist feed (Data API v3 playlistItems JSON) and stores its
 * videos under the intent's CHANNEL_ID, announcing the work with FEED_STARTING and FEED_PROCESSED
 * broadcasts that carry the feed URL.
 *
 * Rows are stamped with the time of the refresh that wrote them, and a first-page refresh records
 * its time in the refresh-date preferences, which the list filters on (last_update >= that time).
 * Videos that left the feed so drop out of the list without being deleted, which is why the
 * REMOVE_ITEMS_NOT_IN_FEED extra is not read.
 */
public class YouTubeService extends IntentService {

    /**
     * Receivers must filter on exactly these action strings, and accept CATEGORY_DEFAULT, to
     * receive the status broadcasts.
     */
    private static final String ACTION_STARTING = "com.mivorio.dev385961.app736336.intent.action.FEED_STARTING";
    private static final String ACTION_PROCESSED = "com.mivorio.dev385961.app736336.intent.action.FEED_PROCESSED";
    /**
     * Holds each channel's last first-page refresh time, under the same key as that channel's page
     * token.
     */
    private static final String REFRESH_DATES = "com.mivorio.dev385961.app736336.YouTubeRefreshDates";
    /** The next page's token per channel id; none stored means no page is left. */
    private static final String PAGE_TOKENS = "com.mivorio.dev385961.app736336.YouTubePageTokens";
    /**
     * The order sets the preference: the first size present in the feed wins.
     */
    private static final String[] THUMBNAIL_SIZES = {"high", "medium", "default"};

    public YouTubeService() {
        super("YouTubeService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("URL");
        // When the extra is missing this falls back to -1, and rows and preference keys are then
        // written for channel -1.
        long channelId = intent.getLongExtra("CHANNEL_ID", -1);
        boolean nextPage = intent.getBooleanExtra("NEXT_PAGE", false);
        // Preference keys are the channel id as text, as the list's loader reads them.
        String channelKey = Long.toString(channelId);
        broadcast(ACTION_STARTING, url);

        // Taken once, before the fetch, so every row of this page and the stored refresh date
        // share one value. With last_update >= that value, the whole new page is listed, while
        // rows stamped by older refreshes are not.
        String timestamp = FeedDates.currentTimestamp();
        SharedPreferences tokens = getSharedPreferences(PAGE_TOKENS, MODE_PRIVATE);
        String token = tokens.getString(channelKey, null);
        // A first page is always fetched; a next page only while a token is stored. Once the last
        // page has been saved no token remains, so a further NEXT_PAGE request fetches nothing but
        // still ends with the processed broadcast.
        if (!nextPage || token != null) {
            try {
                // The token is URL-encoded and appended after &, so the feed URL must already
                // carry a query string.
                JSONObject feed = fetch(nextPage
                        ? url + "&pageToken=" + URLEncoder.encode(token, "UTF-8")
                        : url);
                // Pages after the first get their own, later timestamp, which is still at or after
                // the stored refresh date, so their rows join the listed ones.
                getContentResolver().bulkInsert(FeedContract.ItemContract.CONTENT_URI,
                        toRows(feed.getJSONArray("items"), channelId, timestamp));
                // Written only after the insert succeeds. A page without nextPageToken stores
                // null, which SharedPreferences treats as removing the key, and that marks the
                // channel as having no further page.
                tokens.edit().putString(channelKey, feed.optString("nextPageToken", null)).apply();
                // Next pages leave the refresh date alone; moving it forward would hide the rows
                // of earlier pages, which were stamped before it.
                if (!nextPage) {
                    getSharedPreferences(REFRESH_DATES, MODE_PRIVATE).edit()
                            .putString(channelKey, timestamp).apply();
                }
            } catch (IOException | JSONException e) {
                // The stored videos, their refresh date and the page token stay as they were.
            }
        }
        // Sent whatever happened, so the screen always stops its spinner.
        broadcast(ACTION_PROCESSED, url);
    }

    /**
     * The URL extra lets a receiver tell which feed the status belongs to.
     */
    private void broadcast(String action, String url) {
        Intent status = new Intent(action);
        status.addCategory(Intent.CATEGORY_DEFAULT);
        status.putExtra("URL", url);
        sendBroadcast(status);
    }

    private static JSONObject fetch(String url) throws IOException, JSONException {
        // An HTTP error status makes getInputStream throw IOException, which onHandleIntent treats
        // as a failed fetch.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // try-with-resources closes the stream before the finally block disconnects.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            // The body is decoded only once it has been fully read, so a multi-byte character
            // split across two reads is still decoded whole.
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    /** The whole page is read before anything is written, so a malformed feed stores nothing. */
    private static ContentValues[] toRows(JSONArray items, long channelId, String timestamp)
            throws JSONException {
        // An empty items array gives zero rows. The run still stores the token and, on a first
        // page, the refresh date, so the videos listed before drop out of the list.
        ContentValues[] rows = new ContentValues[items.length()];
        for (int i = 0; i < rows.length; i++) {
            // snippet and resourceId.videoId are required: getJSONObject and getString throw
            // JSONException when one is missing, and the whole page is then dropped. Text fields
            // use optString, which gives an empty string when absent.
            JSONObject snippet = items.getJSONObject(i).getJSONObject("snippet");
            ContentValues row = new ContentValues();
            row.put("channel_id", channelId);
            row.put("title", snippet.optString("title"));
            row.put("video_id", snippet.getJSONObject("resourceId").getString("videoId"));
            row.put("description", snippet.optString("description"));
            row.put("pubdate", snippet.optString("publishedAt"));
            // May be null when the feed offers no usable thumbnail url.
            row.put("thumb", thumbnail(snippet.optJSONObject("thumbnails")));
            row.put("last_update", timestamp);
            rows[i] = row;
        }
        return rows;
    }

    /** The largest of high, medium and default; a deleted video has no thumbnails at all. */
    private static String thumbnail(JSONObject thumbnails) {
        // Null when the snippet has no thumbnails object.
        if (thumbnails == null) return null;
        for (String size : THUMBNAIL_SIZES) {
            JSONObject thumbnail = thumbnails.optJSONObject(size);
            // The first size present decides: when high exists without a url the result is null,
            // and medium is not tried. With only medium and default present, medium's url is used.
            if (thumbnail != null) return thumbnail.optString("url", null);
        }
        return null;
    }
}
