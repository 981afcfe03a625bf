package games.h365.sdk;

import static games.h365.sdk.Game.await;
import static games.h365.sdk.Game.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {
    /** The menu's line for an item, or at -1 its balance line. */
    private static TextView item(Activity game, int position) {
        // Child 0 of the menu layout is the balance line, so position p maps to child p + 1 and -1
        // gives child 0.
        return (TextView) ((ViewGroup) game.findViewById(R.id.float_ball_menu)).getChildAt(position + 1);
    }

    @Test
    public void menuItemsAskForLoginOrOpenTheirPages() throws Exception {
        Activity game = Game.start(Activity.class);
        H365SDK sdk = Game.sdk(game);
        item(game, 1).performClick();
        assertEquals(game.getString(R.string.need_login_tips_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        String token = Game.login(sdk, "carol", "pw").substring("true ".length());
        StandInServer.setCoins("carol", 30, 70);
        game.findViewById(R.id.float_ball).performClick();
        assertTrue(game.findViewById(R.id.float_ball_menu).isShown());
        await(() -> item(game, -1).getText().toString().equals(game.getString(R.string.updating)));
        // 30 free plus 70 paid shows as 100.
        await(() -> item(game, -1).getText().toString().equals("100"));

        String[] pages = {"/top-up?token=" + token, "/transactions?token=", "/forgot-password?channel=Organic", "/faq/en-US?lang=en-US",
            "/live-chat?serviceId=1001&token=" + token + "&userSn=U", "/notice/en-US?", "/notification-page?token="};
        // Positions 1 to 7 match pages[0] to pages[6]. Each page is closed with back before the
        // next click, so page() reads the new dialog.
        for (int position = 1; position < 8; position++) {
            item(game, position).performClick();
            String expected = pages[position - 1];
            await(() -> page().contains(expected));
            ShadowDialog.getLatestDialog().onBackPressed();
        }
    }

    @Test
    public void unreadMessagesShowTheDotAndTheNotificationPageThenAds() throws Exception {
        Activity game = Game.start(Activity.class);
        Game.login(Game.sdk(game), "dave", "pw");
        // Two unread messages and a show time of 1 second; the SDK built on the next line picks
        // these up at its start.
        StandInServer.setUnread("dave", 2, 1);
        H365SDK sdk = Game.sdk(game);
        await(() -> page().contains("/notification-page?"));
        // Index 2 of getCompoundDrawables is the right-hand drawable, where the unread dot sits.
        assertTrue(item(game, 7).getCompoundDrawables()[2] != null);
        // Advancing the main looper by the 1-second show time lets the notification page close by
        // itself, after which the ads page is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> page().contains("/ads?serviceId=1001"));
        await(() -> StandInServer.events.stream().anyMatch(event -> event.optString("name").equals("show_ads") && event.optString("customerUserId").startsWith("U")));

        sdk.logout(new Game.Calls());
        await(() -> item(game, 7).getCompoundDrawables()[2] == null);
    }
}
