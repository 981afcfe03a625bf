/*
 * Keeps the token, user serial and user id in a preference file named by the platform name; a
 * login writes them and a successful logout clears them to "". Login shows a web page in a dialog
 * whose script reports back through LoginPage, and the dialog's close handler reports failure
 * unless an answer came first. The HTTP calls pass their callbacks to HttpRequest, so those
 * callbacks run on a worker thread.
 */
package games.h365.sdk.auth;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.JavascriptInterface;

import games.h365.sdk.H365SDK;
import games.h365.sdk.HttpCallback;
import games.h365.sdk.LoginCallback;
import games.h365.sdk.LogoutCallback;
import games.h365.sdk.PlatformConfig;
import games.h365.sdk.dataanalyst.DataAnalystManager;
import games.h365.sdk.util.HttpRequest;
import games.h365.sdk.util.PreferenceStorage;
import games.h365.sdk.webpage.WebPageProvider;

import org.json.JSONException;
import org.json.JSONObject;

/** Login through the platform's login page, and the calls that carry the stored token. */
public class AuthProvider {
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_SN = "userSn";
    private static final String KEY_USER_ID = "userId";

    private final PreferenceStorage storage;
    private final DataAnalystManager dataAnalystManager;
    private final PlatformConfig config;

    /**
     * Snapshot of the stored values at the time it is built; a field reads "" when nothing is
     * stored.
     */
    public static class AuthInfo {
        private final String userSn;
        private final String userId;

        AuthInfo(String userSn, String userId) {
            this.userSn = userSn;
            this.userId = userId;
        }

        public String getUserSn() {
            return userSn;
        }

        public String getUserId() {
            return userId;
        }
    }

    /**
     * What the login page calls through its JavaScript interface "H365Login": the answer that the
     * platform gave the page, {"data":{token,userSn,userId,isNewUser}} or a refusal.
     */
    public class LoginPage {
        private final Activity activity;
        private final LoginCallback callback;
        /**
         * Assigned by login right after the page is shown; onLoginResult dismisses it.
         */
        private Dialog dialog;
        /**
         * Read by the close handler to tell a closed page from an answered one; it is touched only
         * on the UI thread.
         */
        private boolean answered = false;

        LoginPage(Activity activity, LoginCallback callback) {
            this.activity = activity;
            this.callback = callback;
        }

        @JavascriptInterface
        public void onLoginResult(String answer) {
            activity.runOnUiThread(() -> {
                answered = true;
                dialog.dismiss();
                try {
                    // A missing key or a non-JSON answer throws, and the raw answer is reported as
                    // the failure. Values are stored one by one, so a missing userId leaves the
                    // new token and userSn already stored.
                    JSONObject data = new JSONObject(answer).getJSONObject("data");
                    storage.store(KEY_TOKEN, data.getString("token"));
                    storage.store(KEY_USER_SN, data.getString("userSn"));
                    storage.store(KEY_USER_ID, data.getString("userId"));
                    dataAnalystManager.setCustomerUserId(data.getString("userSn"));
                    // A missing isNewUser reads as false.
                    callback.onSuccess(data.getString("token"), data.optBoolean("isNewUser"));
                } catch (JSONException e) {
                    callback.onFailure(answer);
                }
            });
        }
    }

    public AuthProvider(Activity activity, DataAnalystManager dataAnalystManager, PlatformConfig config) {
        this.storage = new PreferenceStorage(activity, config.getPlatformName());
        this.dataAnalystManager = dataAnalystManager;
        this.config = config;
    }

    public String getUserSn(Activity activity) {
        return storage.retrieveString(KEY_USER_SN);
    }

    public String getToken(Activity activity) {
        return storage.retrieveString(KEY_TOKEN);
    }

    public AuthInfo getAuthInfo() {
        return new AuthInfo(storage.retrieveString(KEY_USER_SN), storage.retrieveString(KEY_USER_ID));
    }

    /** Opens the login page; closing it without an answer is a failure. */
    public void login(H365SDK sdk, String loginDomain, String languageCode, Activity activity, LoginCallback callback) {
        String url = WebPageProvider.withQuery(loginDomain + "/login", "serviceId", config.getServiceId(), "channel", config.getChannel(), "lang", languageCode);
        activity.runOnUiThread(() -> {
            LoginPage page = new LoginPage(activity, callback);
            page.dialog = WebPageProvider.show(activity, url, page, "H365Login", dialog -> {
                if (!page.answered) {
                    callback.onFailure("Login page closed");
                }
            });
        });
    }

    /**
     * A non-null empty body makes this a POST carrying the stored token. Stored values are cleared
     * only after a 2xx answer; on failure they stay. Both callbacks run on the worker thread.
     */
    public void logout(String apiDomain, LogoutCallback callback) {
        HttpRequest.send(apiDomain + "/logout", getToken(null), "", result -> {
            if (result.data == null) {
                callback.onFailure(result.exception);
                return;
            }
            storage.store(KEY_TOKEN, "");
            storage.store(KEY_USER_SN, "");
            storage.store(KEY_USER_ID, "");
            callback.onSuccess();
        });
    }

    /**
     * Sends the given token rather than the stored one, as a POST with an empty body.
     */
    public void validate(String apiDomain, String serviceToken, HttpCallback callback) {
        HttpRequest.send(apiDomain + "/validate", serviceToken, "", callback);
    }

    /**
     * A GET with the stored token as bearer.
     */
    public void GetUser(String apiDomain, Activity activity, HttpCallback callback) {
        HttpRequest.send(apiDomain + "/user", getToken(activity), null, callback);
    }

    public void GetUserNotification(String apiDomain, Activity activity, HttpCallback callback) {
        HttpRequest.send(apiDomain + "/notification", getToken(activity), null, callback);
    }
}
