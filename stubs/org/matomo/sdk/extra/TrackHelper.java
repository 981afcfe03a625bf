package org.matomo.sdk.extra;

import org.matomo.sdk.Tracker;

/** Stand-in for the Matomo SDK's TrackHelper, with the event builder only. */
public class TrackHelper {
    public static TrackHelper track() {
        return new TrackHelper();
    }

    public EventBuilder event(String category, String action) {
        return new EventBuilder(category, action);
    }

    public static class EventBuilder {
        private final String category;
        private final String action;
        private String name;

        EventBuilder(String category, String action) {
            this.category = category;
            this.action = action;
        }

        public EventBuilder name(String name) {
            this.name = name;
            return this;
        }

        /**
         * Unlike Matomo's builder, this one has no value or path; only category, action and name
         * reach the tracker.
         */
        public void with(Tracker tracker) {
            tracker.track(category, action, name);
        }
    }
}
