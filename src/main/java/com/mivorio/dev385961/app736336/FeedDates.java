package com.mivorio.dev385961.app736336;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The form of the feed store's refresh times (last_update). Fixed-width fields, largest first, in
 * UTC, so comparing two texts (as the loader's "last_update >= ?" does) compares their times.
 */
public final class FeedDates {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    private FeedDates() {
    }

    public static String currentTimestamp() {
        return newFormat().format(new Date());
    }

    /** Returns null when the text is not in the store's form. */
    public static Date parseDate(String text) {
        try {
            return newFormat().parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    // SimpleDateFormat is not thread-safe and the service writes from its own thread.
    private static SimpleDateFormat newFormat() {
        SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
