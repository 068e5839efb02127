// Stand-in for the analytics service, which is not rebuilt here: it sends nothing and only records
// each event in memory, where a test or the README's start command can read them.
package com.mivorio.dev385961.app736336;

import java.util.ArrayList;
import java.util.List;

public final class AnalyticsTracker {

    private static final List<String> events = new ArrayList<String>();

    public static synchronized void trackEvent(String category, String action, String label) {
        events.add(category + "|" + action + "|" + label);
    }

    public static synchronized void trackAction(String category, String action) {
        events.add(category + "|" + action);
    }

    /**
     * Every event so far, oldest first, as "category|action|label" or "category|action".
     */
    public static synchronized List<String> events() {
        return new ArrayList<String>(events);
    }
}
