/*
 * Wraps the platform's login, logout, token validation, payment and floating-menu features behind
 * one object bound to a game Activity. Construction builds the config, environment, domain
 * checker, analytics manager and providers, records an install or start event, then queues a job
 * that downloads the SDK config, picks the language and, unless the logo is hidden, shows the
 * floating ball and may auto-open notifications followed by ads. Public calls and float-ball taps
 * go through sendRequest, which posts a job on a Handler and rejects a new one while an earlier
 * one is still queued; each job waits in SDKRunnable until environment is set. Most network calls
 * first run CheckSavedDomainAvailable and then read domains from environment, which onDomainReady
 * may replace. Results reach the caller through wrapped callbacks that also log step-completion
 * analytics events and refresh the float ball's balance and unread badge on the UI thread.
 */
package games.h365.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import games.h365.sdk.auth.AuthProvider;
import games.h365.sdk.dataanalyst.DataAnalystManager;
import games.h365.sdk.floatballwidget.FloatBallManager;
import games.h365.sdk.floatballwidget.floatball.FloatBallConfig;
import games.h365.sdk.floatballwidget.utils.DensityUtil;
import games.h365.sdk.floatballwidget.utils.SPUtils;
import games.h365.sdk.mail.MailProvider;
import games.h365.sdk.payment.PaymentData;
import games.h365.sdk.payment.PaymentProvider;
import games.h365.sdk.util.DeepLinkHelper;
import games.h365.sdk.util.PreferenceStorage;
import games.h365.sdk.util.SystemInfo;
import games.h365.sdk.webpage.WebPageProvider;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PlatformDomainCallback so that PlatformDomain, created in init with this object as
 * its listener, can hand back a resolved environment through onDomainReady.
 */
public class H365SDK implements PlatformDomain.PlatformDomainCallback {
    /**
     * Wraps one queued Request; it is the Runnable actually posted to requestHandler, and it
     * reposts itself instead of running the request while environment is unset.
     */
    class SDKRunnable implements Runnable {
        /**
         * Delay between checks for environment, in milliseconds; a request that waits 2 seconds is
         * rechecked about four times.
         */
        static final int DEFAULT_RETRY_DELAY_MS = 500;
        private final Request request;

        SDKRunnable(Request request) {
            this.request = request;
        }

        @Override
        public void run() {
            // A null request is dropped silently, with no repost and no callback.
            if (request == null) {
                return;
            }
            // Every procedure reads environment for its domains, so running before it is set would
            // dereference null; the same instance is reposted instead.
            if (environment == null) {
                Log.w(TAG, "environment is still null, continue waiting.");
                requestHandler.postDelayed(this, DEFAULT_RETRY_DELAY_MS);
            } else {
                request.processRequest();
            }
        }
    }

    /**
     * Built by sendRequest around a procedure; processRequest clears the busy flag and then runs
     * that procedure.
     */
    interface Request {
        void processRequest();
    }

    /**
     * The tag is the runtime class name, so a subclass logs under its own name.
     */
    private String TAG = getClass().getName();
    /**
     * Passed to the onBusy handlers: logged for internal jobs, given to onFailure for login and
     * logout, and placed in HttpResult.exception for validate and pay.
     */
    private final String ERR_REQUEST_STILL_PROCESSING = "Previous request is still processing";

    /**
     * Holds the application context, not the Activity, and is read through get() for the
     * SystemInfo lookups, PlatformSDKConfig, PlatformDomain and DataAnalystManager.
     */
    private WeakReference<Context> weakContext;
    /**
     * Strong reference to the game Activity, used for resources, dialogs, UI-thread hops and the
     * providers' screens.
     */
    private Activity activity;

    private H365SDKParameterData sdkParameterData;
    private PlatformConfig config;
    /**
     * Set once in init and replaced by onDomainReady; SDKRunnable holds queued requests while it
     * is null.
     */
    private PlatformEnvironment environment;
    private PlatformSDKConfig sdkConfig;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * this object.
     */
    private Handler requestHandler = new Handler();
    /**
     * Busy flag for sendRequest, true from the moment a job is accepted until that job starts
     * running; it is also the lock object for that check.
     */
    private AtomicBoolean hasRequest = new AtomicBoolean(false);

    private DataAnalystManager dataAnalystManager;
    private PlatformDomain platformDomain;

    /**
     * Default until the config download completes; then replaced by setLanguage or
     * detectDefaultLanguage and passed to the login call and every web page.
     */
    private String languageCode = "zh-CN";

    private AuthProvider authProvider;
    private PaymentProvider paymentProvider;
    private MailProvider mailProvider;
    private DeepLinkHelper deepLinkHelper;
    private WebPageProvider webPageProvider;

    private boolean needShowAds = true;
    private boolean isAdsShown = false;

    /**
     * Last unread-notification count: written by UpdateUserNotification, reset to zero on logout,
     * and drawn as the red dot on the notification menu item.
     */
    private int unreadMsgAmt = 0;
    /**
     * Keeps the notification overlay from opening automatically more than once per SDK instance.
     */
    private boolean isNotificationAutoShowed = false;

    /**
     * Each constructor runs init at once, so creating the object already fires analytics events
     * and queues the config download.
     */
    public H365SDK(Activity activity, H365SDKParameterData parameterData) {
        init(activity, parameterData);
    }

    /**
     * Short form with an empty language code, so the device locale decides the language, and with
     * the logo shown.
     */
    public H365SDK(Activity activity, String merchantId, String serviceId, String environment) {
        init(activity, new H365SDKParameterData(merchantId, serviceId, environment, "", false));
    }

    public H365SDK(Activity activity, String merchantId, String serviceId, String environment, String languageCode, boolean hideLogo) {
        init(activity, new H365SDKParameterData(merchantId, serviceId, environment, languageCode, hideLogo));
    }

    public DataAnalystManager getDataAnalystManager() {
        return dataAnalystManager;
    }

    /**
     * Preference key for the install flag, e.g. a platform name of Demo gives
     * games.demo.sdk.INSTALL; before config exists the word platform is used instead.
     */
    private String KEY_INSTALL() {
        return String.format("games.%s.sdk.INSTALL", (config != null) ? config.getPlatformName().toLowerCase() : "platform");
    }

    /**
     * Order matters: activity must be set before getChannel and the resource lookups, config must
     * exist before the providers and before isFirstTimeStart builds its key, and
     * dataAnalystManager must exist before AuthProvider and PaymentProvider, which receive it.
     */
    private void init(Activity gameActivity, H365SDKParameterData parameterData) {
        Log.i(TAG, "Version : " + gameActivity.getString(R.string.version));

        weakContext = new WeakReference<>(gameActivity.getApplicationContext());
        SystemInfo.getAdvertisingIdInfo(weakContext.get());
        SystemInfo.getAppSetId(weakContext.get());

        activity = gameActivity;
        // The platform key comes from a string resource; getChannel reads the same resource to
        // build its meta-data name.
        String key = activity.getResources().getString(R.string.platform);

        sdkParameterData = parameterData;

        environment = new PlatformEnvironment(activity, sdkParameterData.getEnvironment());
        config = new PlatformConfig(key, sdkParameterData.getMerchantId(), sdkParameterData.getServiceId(),getChannel(), sdkParameterData.getHideLogo());
        sdkConfig = new PlatformSDKConfig(config, sdkParameterData.getEnvironment(), activity, weakContext.get());
        platformDomain = new PlatformDomain(config, sdkParameterData.getEnvironment(), activity, weakContext.get(), this);

        dataAnalystManager = new DataAnalystManager(activity, weakContext.get(), config, environment);
        authProvider = new AuthProvider(activity, dataAnalystManager, config);
        paymentProvider = new PaymentProvider(dataAnalystManager, config);
        mailProvider = new MailProvider();
        webPageProvider = new WebPageProvider();

        // Uses the user serial AuthProvider already has stored, so a returning player is tagged
        // before any login call.
        dataAnalystManager.setCustomerUserId(authProvider.getUserSn(gameActivity));

        deepLinkHelper = new DeepLinkHelper(config);

        // isFirstTimeStart also writes the flag, so the install event fires on the first run with
        // fresh preferences and the start event on every later run.
        if (isFirstTimeStart()) {
            dataAnalystManager.gameInstallEvent();
        } else {
            dataAnalystManager.gameStartEvent();
        }

        // init has no caller callback to report to, so being busy is only logged.
        Runnable onBusy = new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, ERR_REQUEST_STILL_PROCESSING);
            }
        };

        Runnable procedure = new Runnable() {
            @Override
            public void run() {
                // Everything below depends on the downloaded config, so the analytics switches,
                // the language and the float ball are set up only inside its callback.
                sdkConfig.UpdateSDKConfig(new DownloadConfigCallback() {
                    @Override
                    public void onCallback(String json) {
                        // Each analytics switch is looked up for this game's service id.
                        dataAnalystManager.setSingularOn(sdkConfig.isSingularOn(config.getServiceId()));
                        dataAnalystManager.setMatomoOn(sdkConfig.isMatomoOn(config.getServiceId()));
                        dataAnalystManager.setCustomEventRecordOn(sdkConfig.isCustomEventRecordOn(config.getServiceId()));

                        // A caller-supplied language code wins; a null or empty code falls back to
                        // the device locale.
                        if (sdkParameterData.getLanguageCode() != null && !sdkParameterData.getLanguageCode().isEmpty()) {
                            setLanguage(sdkParameterData.getLanguageCode());
                        } else {
                            // detect default language
                            detectDefaultLanguage();
                        }

                        // With the logo hidden, no float ball, notification fetch or ads overlay
                        // is set up at all.
                        if (!sdkParameterData.getHideLogo()) {
                            initFloatBall();
                            showFloatBallMenu();
                            // Ads are chained after notifications: the ads overlay opens once the
                            // auto-shown notification overlay closes, or at once when none is
                            // auto-shown.
                            UpdateUserNotification(true, new CloseCallback() {
                                @Override
                                public void onCallback() {
                                    showAdsOverlay();
                                }
                            });
                        }
                    }
                });
            }
        };

        // This job uses the same queue as public calls, so a login made right after construction,
        // while this job is still queued, gets the busy failure.
        sendRequest(procedure, onBusy);
    }

    /**
     * Later calls read domains from the new environment, and event recording is pointed at its API
     * domain.
     */
    @Override
    public void onDomainReady(PlatformEnvironment env) {
        environment = env;

        dataAnalystManager.SetEventRecordDomainURL(environment.getApiDomain());
    }

    /**
     * Checking and setting hasRequest under one lock stops two threads from both passing. The flag
     * is cleared when the job starts, not when its network work ends, so only a job still queued
     * or waiting for environment blocks a new one.
     */
    private void sendRequest(Runnable procedure, Runnable onBusy) {
        synchronized (hasRequest) {
            if (hasRequest.get()) {
                // onBusy runs on the caller's thread while the lock is still held.
                onBusy.run();
                return;
            }

            hasRequest.set(true);

            Request request = new Request() {
                @Override
                public void processRequest() {
                    // Cleared before the procedure runs, so a request made from inside a procedure
                    // or its callbacks, such as validate after login, is not rejected because of
                    // this job.
                    hasRequest.set(false);
                    procedure.run();
                }
            };

            SDKRunnable sdkRunnable = new SDKRunnable(request);
            // Posted rather than run inline, so each procedure runs later on the handler's looper
            // thread, not on the caller's thread.
            requestHandler.post(sdkRunnable);
        }
    }

    /**
     * Queues the job, confirms the saved domain, logs a call step, then runs AuthProvider.login
     * against the login domain with the current language; the wrapped callback handles token
     * storage and validation.
     */
    public void login(LoginCallback callback) {
        Runnable procedure = new Runnable() {
            @Override
            public void run() {
                platformDomain.CheckSavedDomainAvailable(new CheckSavedDomainAvailableCallback() {
                    @Override
                    public void onCallback(boolean result) {
                        // Step name and label are the same string, e.g. platform name Demo gives
                        // demo_sdk_call_login.
                        dataAnalystManager.stepCompletionEvent(String.format("%s_sdk_call_login", config.getPlatformName().toLowerCase()), String.format("%s_sdk_call_login", config.getPlatformName().toLowerCase()), true);
                        authProvider.login(H365SDK.this, environment.getLoginDomain(), languageCode, activity, getLoginCallback(callback));
                    }
                });
            }
        };

        Runnable onBusy = new Runnable() {
            @Override
            public void run() {
                callback.onFailure(ERR_REQUEST_STILL_PROCESSING);
            }
        };
        sendRequest(procedure, onBusy);
    }

    /**
     * Wraps the game's callback so analytics and the notification refresh happen before the game
     * hears the result.
     */
    private LoginCallback getLoginCallback(LoginCallback callback) {
        return new LoginCallback() {
            @Override
            public void onSuccess(String serviceToken, boolean isNewUser) {
                // A null or empty token is logged as a failed login step, yet the game still gets
                // onSuccess with that token.
                if (serviceToken == null || serviceToken.isEmpty()) {
                    dataAnalystManager.stepCompletionEvent(String.format("%s_sdk_login", config.getPlatformName().toLowerCase()), String.format("%s_sdk_login", config.getPlatformName().toLowerCase()), false);
                    callback.onSuccess(serviceToken, isNewUser);
                } else {
                    dataAnalystManager.setServiceToken(serviceToken);
                    dataAnalystManager.stepCompletionEvent(String.format("%s_sdk_login", config.getPlatformName().toLowerCase()), String.format("%s_sdk_login", config.getPlatformName().toLowerCase()), true);

                    // The game's onSuccess waits for validation to return, whatever the HttpResult
                    // holds, including a busy result from validate's onBusy.
                    validate(serviceToken, new HttpCallback() {
                        @Override
                        public void onCallback(HttpResult result) {
                            // Refreshes the unread badge after login; passing true lets the
                            // notification overlay auto-open if it has not already done so for
                            // this instance.
                            if (!sdkParameterData.getHideLogo()) {
                                UpdateUserNotification(true, null);
                            }
                            callback.onSuccess(serviceToken, isNewUser);
                        }
                    });
                }
            }

            @Override
            public void onFailure(String exception) {
                dataAnalystManager.stepCompletionEvent(String.format("%s_sdk_login", config.getPlatformName().toLowerCase()), String.format("%s_sdk_login", config.getPlatformName().toLowerCase()), false);
                callback.onFailure(exception);
            }
        };
    }

    /**
     * Uses the API domain directly, without the saved-domain check that login, validate and pay
     * run first.
     */
    public void logout(LogoutCallback callback) {
        Runnable procedure = new Runnable() {
            @Override
            public void run() {
                dataAnalystManager.stepCompletionEvent(String.format("%s_sdk_call_logout", config.getPlatformName().toLowerCase()), String.format("%s_sdk_call_logout", config.getPlatformName().toLowerCase()), true);
                authProvider.logout(environment.getApiDomain(), getLogoutCallback(callback));
            }
        };

        Runnable onBusy = new Runnable() {
            @Override
            public void run() {
                callback.onFailure(ERR_REQUEST_STILL_PROCESSING);
            }
        };
        sendRequest(procedure, onBusy);
    }

    private LogoutCallback getLogoutCallback(LogoutCallback callback) {
        return new LogoutCallback() {
            @Override
            public void onSuccess() {
                // Cleared before the UI hop so the badge drawn on the UI thread shows zero.
                unreadMsgAmt = 0;
                if (!sdkParameterData.getHideLogo()) {
                    // switch to the ui thread
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FloatBallManager.getInstance().setNotificationItemRedDot(unreadMsgAmt);
                        }
                    });
                }
                dataAnalystManager.stepCompletionEvent(String.format("%s_sdk_logout", config.getPlatformName().toLowerCase()), String.format("%s_sdk_logout", config.getPlatformName().toLowerCase()), true);
                callback.onSuccess();
            }

            @Override
            public void onFailure(String exception) {
                dataAnalystManager.stepCompletionEvent(String.format("%s_sdk_logout", config.getPlatformName().toLowerCase()), String.format("%s_sdk_logout", config.getPlatformName().toLowerCase()), false);
                callback.onFailure(exception);
            }
        };
    }

    /**
     * Public for games and also called by the login wrapper; a busy queue is reported as an
     * HttpResult whose exception holds ERR_REQUEST_STILL_PROCESSING.
     */
    public void validate(String serviceToken, HttpCallback callback) {
        Runnable procedure = new Runnable() {
            @Override
            public void run() {
                platformDomain.CheckSavedDomainAvailable(new CheckSavedDomainAvailableCallback() {
                    @Override
                    public void onCallback(boolean result) {
                        dataAnalystManager.stepCompletionEvent(String.format("%s_sdk_call_validate", config.getPlatformName().toLowerCase()), String.format("%s_sdk_call_validate", config.getPlatformName().toLowerCase()), true);
                        authProvider.validate(environment.getApiDomain(), serviceToken, getValidateCallback(callback));
                    }
                });
            }
        };

        Runnable onBusy = new Runnable() {
            @Override
            public void run() {
                HttpResult result = new HttpResult();
                result.exception = ERR_REQUEST_STILL_PROCESSING;

                callback.onCallback(result);
            }
        };
        sendRequest(procedure, onBusy);
    }

    /**
     * Plain pass-through that adds no behaviour to the caller's callback.
     */
    private HttpCallback getValidateCallback(HttpCallback callback) {
        return new HttpCallback() {
            @Override
            public void onCallback(HttpResult result) {
                callback.onCallback(result);
            }
        };
    }

    /**
     * Payment from a PaymentData object; unlike login and validate, no step-completion event is
     * recorded here.
     */
    public void pay(PaymentData paymentData, String serviceToken, HttpCallback callback) {
        Runnable procedure = new Runnable() {
            @Override
            public void run() {
                platformDomain.CheckSavedDomainAvailable(new CheckSavedDomainAvailableCallback() {
                    @Override
                    public void onCallback(boolean result) {
                        paymentProvider.pay(environment.getApiDomain(), activity, serviceToken, paymentData, getPayCallback(callback));
                    }
                });
            }
        };

        Runnable onBusy = new Runnable() {
            @Override
            public void run() {
                HttpResult result = new HttpResult();
                result.exception = ERR_REQUEST_STILL_PROCESSING;

                callback.onCallback(result);
            }
        };
        sendRequest(procedure, onBusy);
    }

    /**
     * Same flow as the PaymentData overload, with the payment handed to PaymentProvider as a
     * string.
     */
    public void pay(String paymentData, String serviceToken, HttpCallback callback) {
        Runnable procedure = new Runnable() {
            @Override
            public void run() {
                platformDomain.CheckSavedDomainAvailable(new CheckSavedDomainAvailableCallback() {
                    @Override
                    public void onCallback(boolean result) {
                        paymentProvider.pay(environment.getApiDomain(), activity, serviceToken, paymentData, getPayCallback(callback));
                    }
                });
            }
        };

        Runnable onBusy = new Runnable() {
            @Override
            public void run() {
                HttpResult result = new HttpResult();
                result.exception = ERR_REQUEST_STILL_PROCESSING;

                callback.onCallback(result);
            }
        };
        sendRequest(procedure, onBusy);
    }

    /**
     * Forwards the payment result unchanged.
     */
    private HttpCallback getPayCallback(HttpCallback callback) {
        return new HttpCallback() {
            @Override
            public void onCallback(HttpResult result) {
                callback.onCallback(result);
            }
        };
    }

    /**
     * Runs directly, outside the request queue and without a domain check, using the token and
     * user id AuthProvider currently holds.
     */
    public void openPaymentURL(String itemId, String itemName) {
        String serviceToken = authProvider.getToken(activity);

        paymentProvider.openPaymentURL(activity, itemId, itemName, authProvider.getAuthInfo().getUserId(), serviceToken, languageCode);
    }

    /**
     * Must run before showFloatBallMenu: it clears SPUtils storage for the activity, configures a
     * 50 dp ball anchored bottom-left and installs both click listeners on the FloatBallManager
     * singleton.
     */
    private void initFloatBall() {
        SPUtils.clear(activity);
        float sizeDp = 50.0F;
        int sizePx = DensityUtil.dip2px(activity, sizeDp);
        FloatBallConfig floatBallConfig = new FloatBallConfig(sizePx, false, FloatBallConfig.Gravity.LEFT_BOTTOM);
        FloatBallManager.getInstance().init(activity, floatBallConfig);
        setFloatBallClick();
        setFloatBallItemClick();
    }

    /**
     * A tap on the ball refreshes the coin balance through the request queue, so taps while
     * another job is queued are only logged.
     */
    private void setFloatBallClick() {
        FloatBallManager.getInstance().setOnFloatBallClickListener(new FloatBallManager.OnFloatBallClickListener() {
            @Override
            public void onClick() {
                Runnable onBusy = new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, ERR_REQUEST_STILL_PROCESSING);
                    }
                };

                Runnable procedure = new Runnable() {
                    @Override
                    public void run() {
                        UpdateUserProfile();
                    }
                };
                sendRequest(procedure, onBusy);
            }
        });
    }

    /**
     * Menu positions are fixed indices, so the case numbers must stay in step with the order of
     * items in the float-ball menu.
     */
    private void setFloatBallItemClick() {
        FloatBallManager.getInstance().setOnFloatBallItemClickListener(new FloatBallManager.OnFloatBallItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The token is read once per tap; null or empty means not logged in for the cases
                // that require a login.
                String serviceToken = authProvider.getToken(activity);
                switch (position) {
                    case 0:
                        Log.i(TAG, "Sync H Coins Balance");
                        // The balance refresh here calls UpdateUserProfile directly, bypassing
                        // sendRequest, unlike a tap on the ball itself.
                        if (serviceToken == null || serviceToken.isEmpty()) {
                            Log.i(TAG, "serviceToken Empty");
                            showDialog(activity.getString(R.string.need_login_tips_title), activity.getString(R.string.need_login_tips_msg), activity.getString(R.string.understand));
                        } else {
                            UpdateUserProfile();
                        }
                        break;
                    case 1:
                        Log.i(TAG, "Top up H coins");
                        if (serviceToken == null || serviceToken.isEmpty()) {
                            Log.i(TAG, "serviceToken Empty");
                            showDialog(activity.getString(R.string.need_login_tips_title), activity.getString(R.string.need_login_tips_msg), activity.getString(R.string.understand));
                        } else {
                            webPageProvider.openTopUpHCoinsPage(activity, sdkConfig.topUpPageUrl(), serviceToken, config.getChannel(), languageCode);
                        }
                        break;
                    case 2:
                        Log.i(TAG, "Transaction Record");
                        if (serviceToken == null || serviceToken.isEmpty()) {
                            Log.i(TAG, "serviceToken Empty");
                            showDialog(activity.getString(R.string.need_login_tips_title), activity.getString(R.string.need_login_tips_msg), activity.getString(R.string.understand));
                        } else {
                            webPageProvider.openTransactionRecordPage(activity, sdkConfig.transactionRecordPageUrl(), serviceToken, languageCode);
                        }
                        break;
                    // Change password, FAQ, live chat and notice open without a login check.
                    case 3:
                        Log.i(TAG, "Change Password");
                        webPageProvider.openForgotPasswordPage(activity, environment.getF2EDomain(), config.getChannel(), languageCode);
                        break;
                    case 4:
                        Log.i(TAG, "FAQ");
                        webPageProvider.openFAQPage(activity, sdkConfig.faqPageUrl(languageCode), languageCode);
                        break;
                    case 5:
                        Log.i(TAG, "CS");
                        // Live chat receives the token even when it is empty, along with the
                        // stored user serial and user id.
                        webPageProvider.openLiveChatPage(activity, sdkConfig.webSiteUrl(), config.getServiceId(), serviceToken, authProvider.getAuthInfo().getUserSn(), authProvider.getAuthInfo().getUserId(), config.getChannel(), languageCode);
                        break;
                    case 6:
                        Log.i(TAG, "Notice");
                        webPageProvider.openNoticePage(activity, sdkConfig.noticePageUrl(languageCode), languageCode);
                        break;
                    case 7:
                        Log.i(TAG, "Notification");
                        if (serviceToken == null || serviceToken.isEmpty()) {
                            Log.i(TAG, "serviceToken Empty");
                            showDialog(activity.getString(R.string.need_login_tips_title), activity.getString(R.string.need_login_tips_msg), activity.getString(R.string.understand));
                        } else {
                            // Manual open: showTime 0, no close callback, and
                            // isNotificationAutoShowed is left untouched.
                            showNotificationOverlay(0, null);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void showFloatBallMenu() {
        // switch to the ui thread
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FloatBallManager.getInstance().show();
            }
        });
    }

    /**
     * Title, message and button are each added only when non-empty; the button listener does
     * nothing, so pressing it just dismisses the dialog.
     */
    private void showDialog(String title, String msg, String buttonStr) {
        // Uses the platform Material light alert theme whatever the app theme is.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        if (msg != null && !msg.isEmpty()) {
            builder.setMessage(msg);
        }
        if (buttonStr != null && !buttonStr.isEmpty()) {
            builder.setPositiveButton(buttonStr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }
        builder.show();
    }

    /**
     * showTime is passed to the notification page in milliseconds; a manual open uses 0.
     */
    private void showNotificationOverlay(final int showTime, final CloseCallback closeOverlayCallback) {
        String serviceToken = authProvider.getToken(activity);
        // Without a token it returns without calling closeOverlayCallback, so anything chained
        // after it, such as the ads overlay, does not run.
        if (serviceToken == null || serviceToken.isEmpty()) {
            return;
        }

        // Closing the page refetches the unread count with auto-show off, then runs the chained
        // callback.
        webPageProvider.openNotificationPage(activity, sdkConfig.notificationPageUrl(), serviceToken, config.getChannel(), languageCode, showTime, new CloseCallback() {
            @Override
            public void onCallback() {
                UpdateUserNotification(false, null);
                if (closeOverlayCallback != null) {
                    closeOverlayCallback.onCallback();
                }
            }
        });
    }

    /**
     * Opens the ads page only when the downloaded config enables ads and a user token exists, then
     * records an analytics event.
     */
    private void showAdsOverlay() {
        if (!sdkConfig.isAdsOn()) {
            return;
        }

        String serviceToken = authProvider.getToken(activity);
        if (serviceToken == null || serviceToken.isEmpty()) {
            return;
        }

        webPageProvider.openAds(activity, sdkConfig.adsPageUrl(), config.getServiceId(), config.getChannel(), languageCode);
        isAdsShown = true;

        dataAnalystManager.showAdsEvent();
    }

    /**
     * Language and country are passed separately, so the choice of supported code is made entirely
     * by PlatformSDKConfig.
     */
    private void detectDefaultLanguage() {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        Log.i(TAG, "language : " + language);
        Log.i(TAG, "country : " + country);
        languageCode = sdkConfig.getSupportLanguageCode(language, country);
        Log.i(TAG, "languageCode : " + languageCode);
    }

    /**
     * Public so the game can switch language later; it rewrites the process default locale and the
     * activity's resource configuration, so strings loaded afterwards use the new locale.
     */
    public void setLanguage(String lan) {
        languageCode = sdkConfig.getSupportLanguageCode(lan);
        // Expects a supported code shaped like zh-CN: characters 0 to 2 give zh and 3 to 5 give
        // CN; a code shorter than five characters throws StringIndexOutOfBoundsException.
        String language = languageCode.substring(0, 2);
        String country = languageCode.substring(3, 5);

        Locale locale = new Locale(language, country);
        Locale.setDefault(locale);
        Configuration configuration = activity.getBaseContext().getResources().getConfiguration();
        configuration.locale = locale;
        activity.getBaseContext().getResources().updateConfiguration(configuration, activity.getBaseContext().getResources().getDisplayMetrics());

        Log.i(TAG, "languageCode : " + languageCode);
        Log.i(TAG, "language : " + locale.getLanguage());
        Log.i(TAG, "country : " + country);
    }

    /**
     * Reads the manifest meta-data entry named after the platform key plus _CHANNEL, e.g. key Demo
     * looks up Demo_CHANNEL; a missing bundle, a missing or empty value, or a failed package
     * lookup all yield Organic.
     */
    private String getChannel() {
        String defaultValue = "Organic";
        try {
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            String channelNo = bundle != null
                    ? bundle.getString(String.format("%s_CHANNEL", activity.getResources().getString(R.string.platform)))
                    : null;

            if (channelNo != null && !channelNo.isEmpty()) {
                Log.i(TAG, "channel id : " + channelNo);
                return channelNo;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "channel id is null");
        }
        return defaultValue;
    }

    /**
     * Shows an updating placeholder first, then fetches the user and replaces the placeholder with
     * the total coin balance.
     */
    private void UpdateUserProfile() {
        HttpCallback profileCallback = new HttpCallback() {
            @Override
            public void onCallback(HttpResult result) {
                int totalCoinAmt = 0;
                try {
                    if (result.data != null) {
                        JSONObject httpResponse = new JSONObject(result.data);

                        // A missing data object or field throws JSONException, which is caught
                        // below and leaves the balance at zero.
                        JSONObject jData = httpResponse.getJSONObject("data");
                        Log.i(TAG, jData.toString());
                        // these fields must be present, their values are not used
                        jData.getString("userEmail");
                        jData.getString("pictureUrl");
                        jData.getString("userName");
                        jData.getString("nickName");
                        int freeCoinAmt = jData.getInt("freeCoinAmt");
                        int paidCoinAmt = jData.getInt("paidCoinAmt");
                        // The balance shown is free plus paid coins, e.g. 30 free and 70 paid
                        // gives 100.
                        totalCoinAmt = freeCoinAmt + paidCoinAmt;
                        Log.i(TAG, "H coins balance : " + totalCoinAmt);
                    } else {
                        Log.i(TAG, result.exception);
                    }
                } catch (JSONException e) {
                    Log.i(TAG, e.getMessage());
                }
                // Copied to a final local for the inner Runnable; after a failed or malformed
                // response the ball shows 0 rather than keeping the old balance.
                int finalTotalCoinAmt = totalCoinAmt;
                // switch to the ui thread
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FloatBallManager.getInstance().updateHCoinsBalanceText(String.valueOf(finalTotalCoinAmt));
                    }
                });
            }
        };
        // switch to the ui thread
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FloatBallManager.getInstance().updateHCoinsBalanceText(activity.getString(R.string.updating));
            }
        });
        // Runs on the calling thread; when reached from a float-ball menu tap it is not queued.
        authProvider.GetUser(environment.getApiDomain(), activity, profileCallback);
    }

    /**
     * autoShowNotification allows the overlay to open automatically; closeOverlayCallback runs
     * after that overlay closes, or at once when it is not opened.
     */
    private void UpdateUserNotification(final boolean autoShowNotification, final CloseCallback closeOverlayCallback) {
        HttpCallback notificationCallback = new HttpCallback() {
            @Override
            public void onCallback(HttpResult result) {
                int totalUnreadMsgAmt = 0;
                int showTime = 0;
                try {
                    if (result.data != null) {
                        JSONObject httpResponse = new JSONObject(result.data);

                        JSONObject jData = httpResponse.getJSONObject("data");
                        totalUnreadMsgAmt = jData.getInt("unread");
                        // showTime arrives in seconds and is converted to milliseconds, e.g. 5
                        // becomes 5000.
                        showTime = 1000 * jData.getInt("showTime");
                        Log.i(TAG, "User's unread message : " + totalUnreadMsgAmt);
                        Log.i(TAG, "Show Time : " + showTime);
                    } else {
                        Log.i(TAG, result.exception);
                    }
                } catch (JSONException e) {
                    Log.i(TAG, e.getMessage());
                }
                // A failed or malformed response resets the shared count to zero.
                unreadMsgAmt = totalUnreadMsgAmt;
                // switch to the ui thread
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FloatBallManager.getInstance().setNotificationItemRedDot(unreadMsgAmt);
                    }
                });
                // Auto-opens only when asked, only with unread messages, and only the first time
                // for this instance.
                if (!isNotificationAutoShowed && autoShowNotification && unreadMsgAmt > 0) {
                    isNotificationAutoShowed = true;
                    showNotificationOverlay(showTime, closeOverlayCallback);
                } else {
                    if (closeOverlayCallback != null) {
                        closeOverlayCallback.onCallback();
                    }
                }

            }
        };
        authProvider.GetUserNotification(environment.getApiDomain(), activity, notificationCallback);
    }

    /**
     * Any value other than a stored true counts as a first start; the flag is then written, so
     * later runs report false.
     */
    private boolean isFirstTimeStart() {
        PreferenceStorage ps = new PreferenceStorage(activity, config.getPlatformName());
        boolean ret = !ps.retrieveBoolean(KEY_INSTALL());
        if (ret) {
            ps.store(KEY_INSTALL(), true);
        }
        Log.i(TAG, "isFirstTimeStart : " + ret);
        return ret;
    }
}
