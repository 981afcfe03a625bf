/*
 * Sends item orders to the platform's /pay endpoint with the service token, and opens the payment
 * page through WebPageProvider with the order in the query.
 */
package games.h365.sdk.payment;

import android.app.Activity;

import games.h365.sdk.HttpCallback;
import games.h365.sdk.HttpResult;
import games.h365.sdk.PlatformConfig;
import games.h365.sdk.R;
import games.h365.sdk.dataanalyst.DataAnalystManager;
import games.h365.sdk.util.HttpRequest;
import games.h365.sdk.webpage.WebPageProvider;

import org.json.JSONException;
import org.json.JSONObject;

/** Pays for an item with the user's H coins, and opens the payment page. */
public class PaymentProvider {
    private final PlatformConfig config;

    public PaymentProvider(DataAnalystManager dataAnalystManager, PlatformConfig config) {
        this.config = config;
    }

    public void pay(String apiDomain, Activity activity, String serviceToken, PaymentData paymentData, HttpCallback callback) {
        pay(apiDomain, activity, serviceToken, paymentData.toString(), callback);
    }

    /**
     * merchantId and serviceId from the config overwrite any same keys in the order. Malformed
     * JSON calls back at once on the caller's thread; otherwise the callback runs on HttpRequest's
     * worker thread.
     */
    public void pay(String apiDomain, Activity activity, String serviceToken, String paymentData, HttpCallback callback) {
        try {
            JSONObject order = new JSONObject(paymentData).put("merchantId", config.getMerchantId()).put("serviceId", config.getServiceId());
            HttpRequest.send(apiDomain + "/pay", serviceToken, order.toString(), callback);
        } catch (JSONException e) {
            HttpResult result = new HttpResult();
            result.exception = e.toString();
            callback.onCallback(result);
        }
    }

    public void openPaymentURL(Activity activity, String itemId, String itemName, String userId, String serviceToken, String languageCode) {
        // The service token goes in the page address's query string, along with the item, user and
        // language.
        WebPageProvider.open(activity, WebPageProvider.withQuery(activity.getString(R.string.payment_page_url), "merchantId", config.getMerchantId(), "serviceId", config.getServiceId(),
                "itemId", itemId, "itemName", itemName, "userId", userId, "token", serviceToken, "lang", languageCode), 0, null);
    }
}
