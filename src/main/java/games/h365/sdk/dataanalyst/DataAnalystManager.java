/*
 * Sends each event to Singular, Matomo and the platform's /event endpoint, each behind its own
 * switch. record queues events until setCustomEventRecordOn marks the switches set, then the queue
 * goes out in order. record and that flush share the object's lock, so no event slips between
 * them. Each event captures the customer user id and service token at record time, but the device
 * ids at send time.
 */
package games.h365.sdk.dataanalyst;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.singular.sdk.Singular;

import games.h365.sdk.PlatformConfig;
import games.h365.sdk.PlatformEnvironment;
import games.h365.sdk.R;
import games.h365.sdk.util.HttpRequest;
import games.h365.sdk.util.SystemInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.matomo.sdk.Matomo;
import org.matomo.sdk.Tracker;
import org.matomo.sdk.TrackerBuilder;
import org.matomo.sdk.extra.TrackHelper;

/** Records each event where its switch says; events before the SDK config sets the switches wait. */
public class DataAnalystManager {
    private final Context context;
    private final PlatformConfig config;
    /**
     * Guarded by this object's lock; it is filled only before the switches are set.
     */
    private final List<Map<String, Object>> pending = new ArrayList<>();
    private boolean switchesSet = false;
    private boolean singularOn = false;
    private Tracker matomoTracker;
    private boolean customEventRecordOn = false;
    private String eventRecordDomain;
    private String customerUserId = "";
    private String serviceToken = "";

    public DataAnalystManager(Activity activity, Context context, PlatformConfig config, PlatformEnvironment environment) {
        this.context = context;
        this.config = config;
        // Starts at the environment's API domain as of construction; later domain changes reach it
        // only through SetEventRecordDomainURL.
        this.eventRecordDomain = environment.getApiDomain();
    }

    public void setSingularOn(boolean on) {
        singularOn = on;
    }

    public void setMatomoOn(boolean on) {
        // Each true builds a fresh tracker; false drops it, and a null tracker is how send knows
        // Matomo is off.
        matomoTracker = on ? TrackerBuilder.createDefault(context.getString(R.string.matomo_url), context.getResources().getInteger(R.integer.matomo_site_id)).build(Matomo.getInstance(context)) : null;
    }

    /** H365SDK sets this switch last of the three, so the waiting events go out here. */
    public synchronized void setCustomEventRecordOn(boolean on) {
        customEventRecordOn = on;
        switchesSet = true;
        // Queued events go out in record order; the queue is then emptied, so later records send
        // at once.
        for (Map<String, Object> event : pending) {
            send(event);
        }
        pending.clear();
    }

    public void setCustomerUserId(String customerUserId) {
        this.customerUserId = customerUserId;
    }

    public void setServiceToken(String serviceToken) {
        this.serviceToken = serviceToken;
    }

    public void SetEventRecordDomainURL(String domain) {
        eventRecordDomain = domain;
    }

    public void gameInstallEvent() {
        record("game_install", "game_install", true);
    }

    public void gameStartEvent() {
        record("game_start", "game_start", true);
    }

    public void stepCompletionEvent(String eventName, String stepName, boolean success) {
        record(eventName, stepName, success);
    }

    public void showAdsEvent() {
        record("show_ads", "show_ads", true);
    }

    private synchronized void record(String eventName, String stepName, boolean success) {
        // Map.of rejects null values, so a null event or step name throws here. The copy into a
        // HashMap is needed because send adds keys.
        Map<String, Object> event = new HashMap<>(Map.of("name", eventName, "step", stepName, "success", success, "serviceId", config.getServiceId(),
                "channel", config.getChannel(), "customerUserId", customerUserId, "serviceToken", serviceToken));
        if (switchesSet) {
            send(event);
        } else {
            pending.add(event);
        }
    }

    /** The device's ids are added here: SystemInfo reads them on other threads. */
    private void send(Map<String, Object> event) {
        // Queued events get the ids current at flush, not at record.
        event.put("advertisingId", SystemInfo.advertisingId);
        event.put("appSetId", SystemInfo.appSetId);
        JSONObject json = new JSONObject(event);
        if (singularOn) {
            // Singular gets the event name and the full JSON.
            Singular.eventJSON(json.optString("name"), json);
        }
        if (matomoTracker != null) {
            // The Matomo category is the platform name, the action is the event name and the name
            // is the step.
            TrackHelper.track().event(config.getPlatformName(), json.optString("name")).name(json.optString("step")).with(matomoTracker);
        }
        if (customEventRecordOn) {
            // Posted without a token; a failure is only logged and the event is not retried.
            HttpRequest.send(eventRecordDomain + "/event", null, json.toString(), result -> {
                if (result.data == null) {
                    Log.w("DataAnalystManager", result.exception);
                }
            });
        }
    }
}
