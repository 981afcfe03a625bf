package org.matomo.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the Matomo SDK's Tracker: keeps the events tracked with it instead of sending them. */
public class Tracker {
    public static final List<String> events = new CopyOnWriteArrayList<>();
    private final String target;

    Tracker(String apiUrl, int siteId) {
        target = apiUrl + "#" + siteId;
    }

    public void track(String category, String action, String name) {
        events.add(target + " " + category + " " + action + " " + name);
    }
}
