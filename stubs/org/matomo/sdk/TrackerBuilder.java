package org.matomo.sdk;

/** Stand-in for the Matomo SDK's TrackerBuilder. */
public class TrackerBuilder {
    private final String apiUrl;
    private final int siteId;

    private TrackerBuilder(String apiUrl, int siteId) {
        this.apiUrl = apiUrl;
        this.siteId = siteId;
    }

    public static TrackerBuilder createDefault(String apiUrl, int siteId) {
        return new TrackerBuilder(apiUrl, siteId);
    }

    /**
     * The matomo argument is ignored here, unlike Matomo's build, which ties the tracker to that
     * instance.
     */
    public Tracker build(Matomo matomo) {
        return new Tracker(apiUrl, siteId);
    }
}
