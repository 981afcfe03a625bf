/*
 * Robolectric tests of the SDK's start. Install and start events reach the event record, and reach
 * Singular and Matomo where the config switches them on. Hiding the logo leaves the ball out, and
 * a missing config answer turns reporting off. Language codes map to supported locales, and a
 * saved API domain that doesn't answer is replaced by the first listed one that does. The Singular
 * and Tracker stubs keep events in static lists, so tests clear them first.
 */
package games.h365.sdk;

import static games.h365.sdk.Game.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.singular.sdk.Singular;

import games.h365.sdk.util.PreferenceStorage;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.matomo.sdk.Tracker;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void installOnceThenStartRecordedWhereSwitchedOn() throws Exception {
        Singular.events.clear();
        Tracker.events.clear();
        Activity game = Game.start(Activity.class);
        Game.sdk(game);
        // Two starts in one process must still leave exactly one game_install and one game_start
        // with Singular, as asserted below.
        Game.sdk(game);
        // 36 is the length of a UUID string, which is the form the advertising id takes here.
        await(() -> StandInServer.events.stream().anyMatch(event -> event.optString("name").equals("game_start") && event.optString("advertisingId").length() == 36));
        assertEquals(List.of("game_install", "game_start"), Singular.events.stream().map(event -> event.split(" ")[0]).collect(Collectors.toList()));
        // Entry 1 is the second tracked event, after game_install.
        assertEquals(game.getString(R.string.matomo_url) + "#1 H365 game_start game_start", Tracker.events.get(1));
    }

    @Test
    public void hideLogoShowsNoBallAndNoConfigAnswerTurnsSwitchesOff() throws Exception {
        StandInServer.config = null;
        Singular.events.clear();
        Tracker.events.clear();
        try {
            Activity game = Game.start(Activity.class);
            new H365SDK(game, "M001", "1001", "local", "en-US", true);
            await(() -> Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE));
            assertNull(game.findViewById(R.id.float_ball));
            assertTrue(Singular.events.isEmpty() && Tracker.events.isEmpty());
        } finally {
            // config is static and shared by every test in the process, so it is restored even
            // when an assertion fails.
            StandInServer.config = StandInServer.DEFAULT_CONFIG;
        }
    }

    @Test
    public void languageCodesMapToSupportedOnes() throws Exception {
        H365SDK sdk = Game.sdk(Game.start(Activity.class));
        // zh_TW with an underscore maps to Taiwan and bare en maps to US. fr-FR is not in the
        // config's languages, so it falls back to Taiwan, the config's default language.
        sdk.setLanguage("zh_TW");
        assertEquals(Locale.TAIWAN, Locale.getDefault());
        sdk.setLanguage("en");
        assertEquals(Locale.US, Locale.getDefault());
        sdk.setLanguage("fr-FR");
        assertEquals(Locale.TAIWAN, Locale.getDefault());
    }

    @Test
    public void aSavedDomainThatDoesNotAnswerMovesToTheNextThatDoes() throws Exception {
        Activity game = Game.start(Activity.class);
        // A saved domain on port 9 gives no answer, so the SDK has to move on to the listed
        // domains.
        new PreferenceStorage(game, "H365").store("local_api_domain", "http://localhost:9");
        H365SDK sdk = Game.sdk(game);
        String token = Game.login(sdk, "fred", "pw").substring("true ".length());
        // The first of local_api_domains is saved in place of the one that failed.
        assertEquals(game.getResources().getStringArray(R.array.local_api_domains)[0], new PreferenceStorage(game, "H365").retrieveString("local_api_domain"));
        Game.Calls calls = new Game.Calls();
        sdk.validate(token, calls);
        assertTrue(calls.next(1).contains("fred"));
        // Events posted after login carry the token, which shows that event posts also go to the
        // working domain.
        await(() -> StandInServer.events.stream().anyMatch(event -> event.optString("serviceToken").equals(token)));
    }
}
