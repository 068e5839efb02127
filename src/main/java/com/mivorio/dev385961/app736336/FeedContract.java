package com.mivorio.dev385961.app736336;

import android.net.Uri;

/**
 * Addresses of the feed store that FeedProvider serves. Columns are named by their text where
 * they are used: channels (_id, title, link, last_update) and items (_id, channel_id, title,
 * video_id, description, pubdate, thumb, last_update). last_update is a FeedDates
 * timestamp; pubdate is the feed's publishedAt text (ISO 8601, UTC).
 */
public final class FeedContract {

    public static final String AUTHORITY = "com.mivorio.dev385961.app736336.feed";

    private FeedContract() {
    }

    /** One row per feed URL; content://.../channels/<id> addresses one channel. */
    public static final class ChannelContract {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/channels");

        private ChannelContract() {
        }
    }

    /** One row per channel and video. */
    public static final class ItemContract {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/items");

        private ItemContract() {
        }
    }
}
