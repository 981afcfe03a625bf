package games.h365.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import games.h365.sdk.auth.AuthProvider;
import games.h365.sdk.util.HttpRequest;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/** Test helpers: a game with the stand-in server up, waiting, and the login page's part. */
public class Game {
    /** What the callbacks gave back, a line each: "<isNewUser> <token>", "logout", a failure, or an answer. */
    public static class Calls extends CopyOnWriteArrayList<String> implements LoginCallback, LogoutCallback, HttpCallback {
        @Override
        public void onSuccess(String serviceToken, boolean isNewUser) {
            add(isNewUser + " " + serviceToken);
        }

        @Override
        public void onSuccess() {
            add("logout");
        }

        @Override
        public void onFailure(String exception) {
            add(exception);
        }

        @Override
        public void onCallback(HttpResult result) {
            add(result.data != null ? result.data : result.exception);
        }

        public String next(int count) throws InterruptedException {
            await(() -> size() == count);
            return get(count - 1);
        }
    }

    public static <T extends Activity> T start(Class<T> activityClass) throws Exception {
        StandInServer.start();
        return Robolectric.buildActivity(activityClass).setup().get();
    }

    /** Builds the SDK for the "local" environment and waits for its start to show the ball. */
    public static H365SDK sdk(Activity game) throws InterruptedException {
        H365SDK sdk = new H365SDK(game, "M001", "1001", "local");
        await(() -> game.findViewById(R.id.float_ball) != null && game.findViewById(R.id.float_ball).isShown());
        return sdk;
    }

    /** Logs in through the login page and gives back what the callback got. */
    public static String login(H365SDK sdk, String account, String password) throws InterruptedException {
        Calls calls = new Calls();
        sdk.login(calls);
        loginPage(account, password);
        return calls.next(1);
    }

    /** Runs the main thread's work until done holds (10 s at most). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The address of the page on top, or "" when none is open. */
    public static String page() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : shadowOf(webView(dialog)).getLastLoadedUrl();
    }

    private static WebView webView(Dialog dialog) {
        return (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Plays the login page: posts the account to its own address and hands the answer to the SDK. */
    public static void loginPage(String account, String password) throws InterruptedException {
        await(() -> page().contains("/login?"));
        HttpResult answer = HttpRequest.sendNow(page().substring(0, page().indexOf('?')), null, "{\"account\":\"" + account + "\",\"password\":\"" + password + "\"}");
        ((AuthProvider.LoginPage) shadowOf(webView(ShadowDialog.getLatestDialog())).getJavascriptInterface("H365Login")).onLoginResult(answer.data != null ? answer.data : answer.exception);
    }
}
