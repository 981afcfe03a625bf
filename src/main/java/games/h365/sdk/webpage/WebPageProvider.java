/*
 * Builds page addresses with URL-encoded query parameters and shows each page full screen in a
 * dialog that holds a WebView with JavaScript on. Every open… method adds its own parameters
 * through withQuery and goes through open. open moves to the UI thread, calls show, and on
 * dismissal calls an optional CloseCallback. Only openNotificationPage passes a show time and a
 * callback; the others pass 0 and null. show can be called directly when a page needs a JavaScript
 * bridge or its own dismiss listener.
 */
package games.h365.sdk.webpage;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import games.h365.sdk.CloseCallback;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** The platform's web pages, each in a WebView over the game; the back key closes it. */
public class WebPageProvider {
    public static String withQuery(String url, String... namesAndValues) {
        StringBuilder query = new StringBuilder(url);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            query.append(i == 0 ? '?' : '&').append(namesAndValues[i]).append('=').append(URLEncoder.encode(namesAndValues[i + 1], StandardCharsets.UTF_8));
        }
        return query.toString();
    }

    /** Must run on the UI thread; bridge, when not null, is the page's JavaScript interface. */
    public static Dialog show(Activity activity, String url, Object bridge, String bridgeName, DialogInterface.OnDismissListener onDismiss) {
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        if (bridge != null) {
            // The bridge is added before loadUrl, so the first page load can already call it under
            // bridgeName.
            webView.addJavascriptInterface(bridge, bridgeName);
        }
        webView.loadUrl(url);
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(webView);
        // Runs on every dismissal, whether by the back key, by the timer in open, or by a caller's
        // dismiss().
        dialog.setOnDismissListener(onDismiss);
        dialog.show();
        return dialog;
    }

    /** Opens the page from any thread; it closes by itself after showTime ms when that is above 0. */
    public static void open(Activity activity, String url, int showTime, CloseCallback closeCallback) {
        // The Dialog, the WebView and the Handler below all need the UI thread, so everything runs
        // inside runOnUiThread.
        activity.runOnUiThread(() -> {
            Dialog dialog = show(activity, url, null, null, d -> {
                if (closeCallback != null) {
                    closeCallback.onCallback();
                }
            });
            if (showTime > 0) {
                // The Handler binds to the UI thread's looper. With showTime 3000, the page is
                // dismissed three seconds after it opens, which fires closeCallback through the
                // dismiss listener.
                new Handler().postDelayed(dialog::dismiss, showTime);
            }
        });
    }

    public void openTopUpHCoinsPage(Activity activity, String url, String serviceToken, String channel, String languageCode) {
        open(activity, withQuery(url, "token", serviceToken, "channel", channel, "lang", languageCode), 0, null);
    }

    public void openTransactionRecordPage(Activity activity, String url, String serviceToken, String languageCode) {
        open(activity, withQuery(url, "token", serviceToken, "lang", languageCode), 0, null);
    }

    /**
     * Unlike the others, this address is built from the domain plus the fixed /forgot-password
     * path.
     */
    public void openForgotPasswordPage(Activity activity, String f2eDomain, String channel, String languageCode) {
        open(activity, withQuery(f2eDomain + "/forgot-password", "channel", channel, "lang", languageCode), 0, null);
    }

    public void openFAQPage(Activity activity, String url, String languageCode) {
        open(activity, withQuery(url, "lang", languageCode), 0, null);
    }

    public void openLiveChatPage(Activity activity, String url, String serviceId, String serviceToken, String userSn, String userId, String channel, String languageCode) {
        open(activity, withQuery(url, "serviceId", serviceId, "token", serviceToken, "userSn", userSn, "userId", userId, "channel", channel, "lang", languageCode), 0, null);
    }

    public void openNoticePage(Activity activity, String url, String languageCode) {
        open(activity, withQuery(url, "lang", languageCode), 0, null);
    }

    /**
     * This is the only opener that forwards a show time and a close callback.
     */
    public void openNotificationPage(Activity activity, String url, String serviceToken, String channel, String languageCode, int showTime, CloseCallback closeCallback) {
        open(activity, withQuery(url, "token", serviceToken, "channel", channel, "lang", languageCode), showTime, closeCallback);
    }

    public void openAds(Activity activity, String url, String serviceId, String channel, String languageCode) {
        open(activity, withQuery(url, "serviceId", serviceId, "channel", channel, "lang", languageCode), 0, null);
    }
}
