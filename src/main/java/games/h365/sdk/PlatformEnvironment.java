/*
 * Looks up an environment's domains by resource name, with each name prefixed by the environment,
 * and keeps the chosen API domain in a preference file named by R.string.platform. getApiDomain
 * reads storage on every call, so a later saveApiDomain from any instance over the same file
 * changes its answer.
 */
package games.h365.sdk;

import android.app.Activity;
import android.content.Context;

import games.h365.sdk.util.PreferenceStorage;

/** An environment's domains from its settings; the API domain is the saved one where one is saved. */
public class PlatformEnvironment {
    private final PreferenceStorage storage;
    private final String keyApiDomain;
    private final String[] apiDomains;
    private final String loginDomain;
    private final String f2eDomain;

    public PlatformEnvironment(Activity activity, String environment) {
        storage = new PreferenceStorage(activity, activity.getString(R.string.platform));
        keyApiDomain = environment + "_api_domain";
        // Resources are found by name; getIdentifier gives 0 for a missing one, and the lookup
        // then throws Resources.NotFoundException.
        apiDomains = activity.getResources().getStringArray(activity.getResources().getIdentifier(environment + "_api_domains", "array", activity.getPackageName()));
        loginDomain = setting(activity, environment, "login_domain");
        f2eDomain = setting(activity, environment, "f2e_domain");
    }

    static String setting(Context context, String environment, String name) {
        return context.getString(context.getResources().getIdentifier(environment + "_" + name, "string", context.getPackageName()));
    }

    public String getApiDomain() {
        String saved = storage.retrieveString(keyApiDomain);
        // With nothing saved, retrieveString gives "", so the first listed domain is used; that
        // needs a non-empty array.
        return saved.isEmpty() ? apiDomains[0] : saved;
    }

    String[] getApiDomains() {
        return apiDomains;
    }

    void saveApiDomain(String domain) {
        storage.store(keyApiDomain, domain);
    }

    public String getLoginDomain() {
        return loginDomain;
    }

    public String getF2EDomain() {
        return f2eDomain;
    }
}
