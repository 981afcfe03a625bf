/*
 * Downloads a JSON config on each UpdateSDKConfig call and answers feature switches, language
 * choice and page addresses from it. Until a download parses, json is empty, so switches read
 * false, page addresses read empty and the language falls back to "zh-CN". A failed or unparsable
 * download keeps the last good json. The switch checks take the caller's service id and look it up
 * in per-feature id lists.
 */
package games.h365.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import games.h365.sdk.util.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The SDK config from "<environment>_sdk_config_url"; "{lang}" in a page address stands for the language. */
public class PlatformSDKConfig {
    private final String url;
    private final Activity activity;
    /**
     * volatile because the download replaces it on an HttpRequest worker thread while getters read
     * it on other threads; each getter works on whichever object it read.
     */
    private volatile JSONObject json = new JSONObject();

    public PlatformSDKConfig(PlatformConfig config, String environment, Activity activity, Context context) {
        this.url = PlatformEnvironment.setting(activity, environment, "sdk_config_url");
        this.activity = activity;
    }

    /**
     * The callback gets the raw body even when it failed to parse, and null when the request
     * failed; it runs on the UI thread either way.
     */
    public void UpdateSDKConfig(DownloadConfigCallback callback) {
        HttpRequest.send(url, null, null, result -> {
            try {
                if (result.data != null) {
                    json = new JSONObject(result.data);
                } else {
                    Log.w("PlatformSDKConfig", result.exception);
                }
            } catch (JSONException e) {
                Log.w("PlatformSDKConfig", e);
            }
            activity.runOnUiThread(() -> callback.onCallback(result.data));
        });
    }

    /**
     * The named key holds a list of service ids: {"matomo":["s1","s2"]} makes isOn("matomo","s2")
     * true. A missing key or a non-array value gives false.
     */
    private boolean isOn(String name, String serviceId) {
        JSONArray ids = json.optJSONArray(name);
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.optString(i).equals(serviceId)) {
                return true;
            }
        }
        return false;
    }

    public boolean isSingularOn(String serviceId) {
        return isOn("singular", serviceId);
    }

    public boolean isMatomoOn(String serviceId) {
        return isOn("matomo", serviceId);
    }

    public boolean isCustomEventRecordOn(String serviceId) {
        return isOn("customEventRecord", serviceId);
    }

    public boolean isAdsOn() {
        return json.optBoolean("adsOn");
    }

    public String getSupportLanguageCode(String language, String country) {
        return getSupportLanguageCode(language + "-" + country);
    }

    /** A supported "ll-CC" code: the same one, else one of the same language, else the default. */
    public String getSupportLanguageCode(String code) {
        // An exact match wins from anywhere in the list. The same-language fallback is the first
        // entry whose first two letters match, ignoring case. With ["en-US","zh-TW","zh-CN"] and
        // "zh_HK" there is no exact match, so "zh-TW" is returned.
        JSONArray languages = json.optJSONArray("languages");
        String sameLanguage = null;
        for (int i = 0; languages != null && i < languages.length(); i++) {
            String supported = languages.optString(i);
            if (supported.equalsIgnoreCase(code.replace('_', '-'))) {
                return supported;
            }
            // regionMatches is false when code is shorter than two characters, so such a code can
            // only hit an exact match or the default.
            if (sameLanguage == null && supported.regionMatches(true, 0, code, 0, 2)) {
                sameLanguage = supported;
            }
        }
        return sameLanguage != null ? sameLanguage : json.optString("defaultLanguage", "zh-CN");
    }

    public String topUpPageUrl() {
        return json.optString("topUpPageUrl");
    }

    public String transactionRecordPageUrl() {
        return json.optString("transactionRecordPageUrl");
    }

    /**
     * A missing address gives "", which stays "" after the replace.
     */
    public String faqPageUrl(String languageCode) {
        return json.optString("faqPageUrl").replace("{lang}", languageCode);
    }

    public String webSiteUrl() {
        return json.optString("webSiteUrl");
    }

    public String noticePageUrl(String languageCode) {
        return json.optString("noticePageUrl").replace("{lang}", languageCode);
    }

    public String notificationPageUrl() {
        return json.optString("notificationPageUrl");
    }

    public String adsPageUrl() {
        return json.optString("adsPageUrl");
    }
}
