/*
 * Drives the game's Play Games bridge the way the native engine would, by calling GameAPI's static
 * entry points and then running the main looper through Launch.idle so that posted work finishes
 * before anything is checked. Helpers build a signed-in game, poll until an asynchronous condition
 * holds, and wait for a score query to report its row count. Tests seed the static score,
 * achievement and picture tables of the client classes before a call and read them back
 * afterwards. Those tables outlive a single test, so each test clears or overwrites the entries it
 * relies on.
 */
package com.dorrovo.ironfist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.dorrovo.v3x.AnalyticsAPI;
import com.dorrovo.v3x.URLRequest;
import com.dorrovo.v3x.game.GameAPI;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.images.LoadImageReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Play Games sign-in, dashboards, scores, achievements, players, photos, advertising id. */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {

    /**
     * Launches the game and signs in with mode 1, then idles so the sign-in's queued work has run
     * before callers read the player.
     */
    static IronfistActivity signedIn() throws Exception {
        IronfistActivity game = Launch.game();
        GameAPI.nativeConnect(1);
        Launch.idle();
        return game;
    }

    /**
     * Checks the condition up to 250 times, sleeping 20 ms and draining the main looper between
     * checks, so the wait lasts about 5 seconds at most. The final assertTrue turns a timeout into
     * a test failure instead of a silent pass.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            Launch.idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * -1 means the query is still loading (the ladder test reads -1 right after starting one). So
     * this waits for any other value and returns it as the row count, which is 0 when the load
     * failed.
     */
    static int results(int query) throws InterruptedException {
        waitFor(() -> GameAPI.nativeGetResultScoreResults(query) != -1);
        return GameAPI.nativeGetResultScoreResults(query);
    }

    /**
     * Mode 1 signs in and mode 0 signs out. A signed-in local player has a non-empty ID, the name
     * "Local player" and no second picture URL. After sign-out the ID reads back empty.
     */
    @Test
    public void signsInAndOut() throws Exception {
        Launch.game();
        assertEquals(0, GameAPI.nativeIsSignedIn());
        GameAPI.nativeConnect(1);
        Launch.idle();
        assertEquals(1, GameAPI.nativeIsSignedIn());
        String id = GameAPI.nativeGetPlayerID();
        assertFalse(id.isEmpty());
        assertEquals("Local player", GameAPI.nativeGetDisplayName(id, 0));
        assertEquals("", GameAPI.nativeGetPhotoURL(id, 1));

        GameAPI.nativeConnect(0);
        Launch.idle();
        assertEquals(0, GameAPI.nativeIsSignedIn());
        assertEquals("", GameAPI.nativeGetPlayerID());
    }

    @Test
    public void showsDashboardsAndTheirResult() throws Exception {
        IronfistActivity game = Launch.game();
        // Before the looper runs, the launch is not yet signed in, so the dashboard is refused
        // with -1 and the status reads -1. The idle lets the launch's own sign-in finish.
        assertEquals(-1, GameAPI.nativeShowDashboard(0));
        assertEquals(-1, GameAPI.nativeGetDashboardStatus());
        Launch.idle();
        assertEquals(1, GameAPI.nativeIsSignedIn());

        String[] screens = {"SHOW_LEADERBOARDS", "SHOW_ACHIEVEMENTS", "SHOW_INVITATIONS"};
        // Types 0, 1 and 2 map in order to the leaderboards, achievements and invitations screens.
        // Each request returns 0, sets the status to 1 and starts the screen for result with
        // request code 9005. The code the screen returns (10001, 10002, 10003 here) becomes the
        // status the engine reads.
        for (int type = 0; type < 3; type++) {
            assertEquals(0, GameAPI.nativeShowDashboard(type));
            assertEquals(1, GameAPI.nativeGetDashboardStatus());
            Launch.idle();
            ShadowActivity.IntentForResult screen = shadowOf(game).getNextStartedActivityForResult();
            assertEquals("com.google.android.gms.games." + screens[type], screen.intent.getAction());
            assertEquals(9005, screen.requestCode);
            shadowOf(game).receiveResult(screen.intent, 10001 + type, null);
            assertEquals(10001 + type, GameAPI.nativeGetDashboardStatus());
        }
    }

    @Test
    public void reportsScoresAndAchievementsThatALoadShows() throws Exception {
        signedIn();
        // Both tables are static, so entries from earlier tests are cleared to keep them out of
        // the counts below.
        LeaderboardsClient.scores.clear();
        AchievementsClient.unlocked.clear();
        GameAPI.nativeReportScore("board", 100, 42);
        // A challenge score lands on its own board just like a report, as the later "duel" query
        // shows.
        GameAPI.nativeChallengeScore("duel", 7, 9);
        GameAPI.nativeReportAchievement("first_win", false);
        // The report arrives asynchronously; the achievement is checked right after this wait,
        // without a wait of its own.
        waitFor(() -> LeaderboardsClient.scores.containsKey("board"));
        assertTrue(AchievementsClient.unlocked.contains("first_win"));

        String id = GameAPI.nativeGetPlayerID();
        // A row reads rank;score;the third reported value;player ID;a final number. So the only
        // entry here is rank 1 with score 100 and value 42.
        int query = GameAPI.nativeRetrievesScores("board", 0, 10, 0, 0);
        assertEquals(1, results(query));
        assertTrue(GameAPI.nativeGetResultScoresRow(query, 0).matches("1;100;42;" + id + ";\\d+"));
        query = GameAPI.nativeRetrievesScores("duel", 0, 10, 0, 0);
        assertEquals(1, results(query));
        assertTrue(GameAPI.nativeGetResultScoresRow(query, 0).startsWith("1;7;9;" + id + ";"));
    }

    @Test
    public void retrievesTopAndPlayerCentredRowsAndFails() throws Exception {
        signedIn();
        // Forty seeded players p1..p40 score 10..400, and the local 205 falls between p20 (200)
        // and p21 (210). Sorted highest first, p40 is rank 1, p21 is rank 20 and the local player
        // is rank 21 of 41. Each seeded entry's last argument of 1000 reads back as 1 in the row.
        Map<String, LeaderboardScore> board = new HashMap<>();
        for (int i = 1; i <= 40; i++) {
            board.put("p" + i, new LeaderboardScore(0, new Player("p" + i, "Player " + i), i * 10, null, 1000));
        }
        LeaderboardsClient.scores.put("ladder", board);
        GameAPI.nativeReportScore("ladder", 205, 1);
        // The report writes into the same map object that was put in the table, so a size of 41
        // shows the score arrived.
        waitFor(() -> board.size() == 41);

        int top = GameAPI.nativeRetrievesScores("ladder", 0, 100, 0, 0);
        // Right after the request the result is still -1. Asking for 100 rows yields only 25.
        assertEquals(-1, GameAPI.nativeGetResultScoreResults(top));
        assertEquals(25, results(top));
        assertEquals("1;400;0;p40;1", GameAPI.nativeGetResultScoresRow(top, 0));
        assertEquals("Player 40", GameAPI.nativeGetDisplayName("p40", 0));

        // A count of 0 still yields one row.
        int one = GameAPI.nativeRetrievesScores("ladder", 0, 0, 0, 0);
        assertEquals(1, results(one));
        // With 1 and 2 as the last two arguments, the three rows start at rank 20 (p21, 210),
        // followed by the local player at rank 21 with 205.
        int around = GameAPI.nativeRetrievesScores("ladder", 0, 3, 1, 2);
        assertEquals(3, results(around));
        assertEquals("20;210;0;p21;1", GameAPI.nativeGetResultScoresRow(around, 0));
        assertTrue(GameAPI.nativeGetResultScoresRow(around, 1).startsWith("21;205;1;" + GameAPI.nativeGetPlayerID()));

        // signed out while the engine asks: the load fails
        GameAPI.nativeConnect(0);
        // A request made right after sign-out, before the looper runs, still starts but ends with
        // 0 rows. Once idle has run, the request call itself returns 0.
        assertEquals(0, results(GameAPI.nativeRetrievesScores("ladder", 0, 3, 0, 0)));
        Launch.idle();
        assertEquals(0, GameAPI.nativeRetrievesScores("ladder", 0, 3, 0, 0));
    }

    /**
     * Writes a 4 by 3 PNG filled with one colour into the app's files directory and returns its
     * file Uri. A photo download can then be compared pixel for pixel with its source.
     */
    static Uri png(IronfistActivity game, String name, int color) throws Exception {
        File file = new File(game.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Runs nativeRequestContent on the engine thread and waits until the status leaves 0. Callers
     * then see 200 for a delivered file or 400 for one that could not be opened.
     */
    static int request(String url) throws Exception {
        int id = Launch.onEngineThread(() -> URLRequest.nativeRequestContent(url));
        waitFor(() -> URLRequest.nativeGetRequestStatus(id) != 0);
        return id;
    }

    @Test
    public void theEngineLoadsPlayersPhotos() throws Exception {
        IronfistActivity game = signedIn();
        game.getApplication().registerReceiver(new LoadImageReceiver(), new IntentFilter(LoadImageReceiver.ACTION));
        String me = GameAPI.nativeGetPlayerID();
        Uri icon = png(game, "me", Color.RED);
        Uri hiRes = png(game, "ann", Color.BLUE);
        // Each entry holds two URIs, which nativeGetPhotoURL returns for its second argument 0 and
        // 1. "me" has only the first, "ann" only the second, and "bob" points at a file that is
        // never written.
        Player.pictures.put(me, new Uri[] {icon, null});
        Player.pictures.put("ann", new Uri[] {null, hiRes});
        Player.pictures.put("bob", new Uri[] {Uri.fromFile(new File(game.getFilesDir(), "none")), null});
        LeaderboardsClient.scores.put("photos", Map.of("ann", new LeaderboardScore(0, new Player("ann", "Ann"), 5, null, 1),
                "bob", new LeaderboardScore(0, new Player("bob", "Bob"), 4, null, 1)));
        GameAPI.nativeConnect(1); // the signed-in player again, with the picture
        Launch.idle();
        int scores = GameAPI.nativeRetrievesScores("photos", 0, 10, 0, 0);
        assertEquals(2, results(scores));
        // Both rows are read before the photo URLs are asked for; their text is not checked here.
        GameAPI.nativeGetResultScoresRow(scores, 0);
        GameAPI.nativeGetResultScoresRow(scores, 1);

        // Each URL is a file URI whose path decodes to the source PNG, so the downloaded local
        // file must hold the same pixels.
        for (String url : new String[] {GameAPI.nativeGetPhotoURL(me, 0), GameAPI.nativeGetPhotoURL("ann", 1)}) {
            int id = request(url);
            assertEquals(200, URLRequest.nativeGetRequestStatus(id));
            Bitmap expected = BitmapFactory.decodeFile(Uri.parse(url).getPath());
            assertTrue(expected.sameAs(BitmapFactory.decodeFile(URLRequest.nativeGetRequestLocalFile(id))));
        }
        // ann has no first picture, so argument 0 yields an empty URL.
        assertEquals("", GameAPI.nativeGetPhotoURL("ann", 0));

        // a picture that can't be opened
        int missing = request(GameAPI.nativeGetPhotoURL("bob", 0));
        assertEquals(400, URLRequest.nativeGetRequestStatus(missing));
        assertEquals("", URLRequest.nativeGetRequestLocalFile(missing));
        // The picture table is static, so it is emptied for later tests.
        Player.pictures.clear();
    }

    @Test
    public void queriesTheAdvertisingId() throws Exception {
        // The static fields are reset to values the lookup must change: a null ID and tracking
        // limited. The launch then fills both in the background, and waitFor polls until it has.
        AnalyticsAPI.AdvertisingID = null;
        AnalyticsAPI.isLimitAdTrackingEnabled = true;
        IronfistActivity game = Launch.game();
        waitFor(() -> AnalyticsAPI.AdvertisingID != null && !AnalyticsAPI.isLimitAdTrackingEnabled);
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(game).getId(), AnalyticsAPI.AdvertisingID);
    }
}
