package games.h365.sdk;

import static games.h365.sdk.Game.await;
import static games.h365.sdk.Game.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import games.h365.sdk.payment.PaymentData;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private final Game.Calls calls = new Game.Calls();

    @Test
    public void loginValidatePayAndLogout() throws Exception {
        H365SDK sdk = Game.sdk(Game.start(Activity.class));
        // A new account's result is "true <token>"; cutting the prefix leaves the token.
        String token = Game.login(sdk, "alice", "pw").substring("true ".length());
        sdk.validate(token, calls);
        assertTrue(calls.next(1).contains("\"userId\":\"alice\""));

        sdk.pay(new PaymentData("gem", "Gem", 30), token, calls);
        assertEquals("HTTP 402: Not enough H coins", calls.next(2));
        // The price of 30 is covered by 10 free plus 50 paid. Free coins go first, so 10 free and
        // 20 paid are spent, leaving 0 and 30.
        StandInServer.setCoins("alice", 10, 50);
        sdk.pay("{\"itemId\":\"gem\",\"itemName\":\"Gem\",\"price\":30}", token, calls);
        JSONObject paid = new JSONObject(calls.next(3)).getJSONObject("data");
        assertEquals(0, paid.getInt("freeCoinAmt"));
        assertEquals(30, paid.getInt("paidCoinAmt"));

        sdk.openPaymentURL("gem", "Gem");
        await(() -> page().contains("/payment?") && page().contains("itemId=gem") && page().contains("userId=alice&token=" + token));

        sdk.logout(calls);
        assertEquals("logout", calls.next(4));
        sdk.validate(token, calls);
        assertEquals("HTTP 401: Unknown token", calls.next(5));
        // After logout, the same account logs in again and is no longer new, so the first word is
        // false.
        assertEquals("false", Game.login(sdk, "alice", "pw").split(" ")[0]);
    }

    @Test
    public void refusalsAndTheBusyGate() throws Exception {
        H365SDK sdk = Game.sdk(Game.start(Activity.class));
        Game.login(sdk, "bob", "pw");
        assertEquals("HTTP 401: Wrong password", Game.login(sdk, "bob", "other"));

        sdk.login(calls);
        await(() -> page().contains("/login?"));
        // Backing out of the login page dismisses it, and the SDK reports this as a failure.
        ShadowDialog.getLatestDialog().onBackPressed();
        assertEquals("Login page closed", calls.next(1));

        // This logout is sent. The next four calls arrive while it is still pending, each gets the
        // busy failure, and the logout's own answer comes last.
        sdk.logout(calls);
        sdk.login(calls);
        sdk.logout(calls);
        sdk.validate("", calls);
        sdk.pay("{}", "", calls);
        String busy = "Previous request is still processing";
        calls.next(6);
        assertEquals(List.of("Login page closed", busy, busy, busy, busy, "logout"), calls);

        // The earlier logout dropped the token, so this logout is refused as unknown.
        sdk.logout(calls);
        assertEquals("HTTP 401: Unknown token", calls.next(7));
    }
}
