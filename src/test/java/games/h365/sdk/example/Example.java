package games.h365.sdk.example;

import static games.h365.sdk.Game.await;

import android.app.Activity;
import android.os.Bundle;

import games.h365.sdk.Game;
import games.h365.sdk.H365SDK;
import games.h365.sdk.R;
import games.h365.sdk.payment.PaymentData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs the example game under Robolectric against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /** A game that builds the SDK for the "local" environment and makes its calls. */
    public static class ExampleGameActivity extends Activity {
        H365SDK sdk;
        final Game.Calls calls = new Game.Calls();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Built in onCreate, so the SDK exists once setup() has run the activity's lifecycle.
            sdk = new H365SDK(this, "M001", "1001", "local");
        }

        void play() throws InterruptedException {
            sdk.login(calls);
            Game.loginPage("player", "secret");
            // The first result is "<isNewUser> <token>"; the second word is the token.
            String token = calls.next(1).split(" ")[1];
            System.out.println("login (new user, token): " + calls.get(0));
            sdk.validate(token, calls);
            System.out.println("validate: " + calls.next(2));
            sdk.pay(new PaymentData("sword", "Sword", 30), token, calls);
            System.out.println("pay: " + calls.next(3));
            sdk.openPaymentURL("sword", "Sword");
            await(() -> Game.page().contains("/payment?"));
            System.out.println("openPaymentURL: " + Game.page());
            sdk.logout(calls);
            System.out.println("logout: " + calls.next(4));
        }
    }

    @Test
    public void run() throws Exception {
        ExampleGameActivity game = Game.start(ExampleGameActivity.class);
        // Waits until the SDK's start has put the ball into the layout before playing.
        await(() -> game.findViewById(R.id.float_ball) != null);
        game.play();
    }
}
