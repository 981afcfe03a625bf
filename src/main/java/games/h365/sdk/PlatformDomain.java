/*
 * The domain check runs on a new thread because each ping is a blocking HttpRequest.sendNow, and
 * results come back on the UI thread. The saved domain is pinged first. Only when it fails are the
 * listed domains tried in order, and the first one that answers is saved through
 * PlatformEnvironment. When a domain was saved, onDomainReady runs before the caller's callback,
 * so listeners see the new domain first.
 */
package games.h365.sdk;

import android.app.Activity;
import android.content.Context;

import games.h365.sdk.util.HttpRequest;

/**
 * Checks that the saved API domain answers; when it doesn't, saves the first of the environment's
 * API domains that does and hands a new PlatformEnvironment to onDomainReady.
 */
public class PlatformDomain {
    public interface PlatformDomainCallback {
        void onDomainReady(PlatformEnvironment environment);
    }

    private final String environment;
    private final Activity activity;
    private final PlatformDomainCallback domainCallback;

    public PlatformDomain(PlatformConfig config, String environment, Activity activity, Context context, PlatformDomainCallback domainCallback) {
        this.environment = environment;
        this.activity = activity;
        this.domainCallback = domainCallback;
    }

    /**
     * The callback reports whether the previously saved domain answered, not whether one answers
     * now: saved domain down, list [a, b, c], a down, b up saves b, calls onDomainReady, then
     * onCallback(false).
     */
    public void CheckSavedDomainAvailable(CheckSavedDomainAvailableCallback callback) {
        new Thread(() -> {
            PlatformEnvironment current = new PlatformEnvironment(activity, environment);
            boolean available = answers(current.getApiDomain());
            String next = null;
            for (int i = 0; !available && next == null && i < current.getApiDomains().length; i++) {
                if (answers(current.getApiDomains()[i])) {
                    next = current.getApiDomains()[i];
                    current.saveApiDomain(next);
                }
            }
            boolean moved = next != null;
            activity.runOnUiThread(() -> {
                if (moved) {
                    // Built anew so that getApiDomain reads the value just saved.
                    domainCallback.onDomainReady(new PlatformEnvironment(activity, environment));
                }
                callback.onCallback(available);
            });
        }).start();
    }

    /**
     * True only for a 2xx answer, since HttpRequest sets data only then.
     */
    private static boolean answers(String domain) {
        return HttpRequest.sendNow(domain + "/ping", null, null).data != null;
    }
}
