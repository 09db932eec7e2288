/*
 * Connects the engine's GameAPI calls to Google Play Games. Engine calls such as connect,
 * showDashboard, reportScore and retrieveScores only start work: a task is posted to the UI thread
 * or run on a new thread. The answer is written back into this object's fields, which the engine
 * then polls through isSignedIn, getDashboardStatus and getResultScoreResults. Tasks and listeners
 * reach that state through the static helpers. The busy flag allows one sign-in or sign-out at a
 * time; it is cleared by PlayerIdSuccessListener, resetSession or onDisconnected.
 */
package app.gamesservice;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.dorrovo.v3x.AnalyticsAPI;
import com.dorrovo.v3x.Logger;
import com.dorrovo.v3x.URLRequest;
import com.dorrovo.v3x.game.GameAPI;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Google Play Games services: sign-in, dashboards, achievements, leaderboards and players. Every
 * request runs through the tasks of this package; their results come back through the static
 * helpers below.
 */
public class PlayGamesManager extends GameAPI {

    static final String TAG = "GooglePlayGames";
    /**
     * onActivityResult matches this request code and takes the screen's result code as
     * dashboardStatus.
     */
    static final int RC_DASHBOARD = 9005;

    public final Activity activity;
    public final boolean debug;
    /**
     * The clients asked for; 5 is games and saves.
     */
    public final int clients;

    /**
     * Set by connect and cleared when sign-in completes or the session resets; while it is true,
     * connect drops new requests.
     */
    public boolean busy;
    public boolean signedIn;
    public int dashboardStatus;
    /**
     * The last id handed out by retrieveScores. Because it starts at 0 and is incremented before
     * use, the first query gets 1 and 0 can mean "not signed in".
     */
    public int queryId;
    /**
     * Loaded leaderboard pages keyed by query id. Hashtable's synchronized methods let worker
     * threads write while the engine reads.
     */
    public Hashtable<Integer, AnnotatedData<LeaderboardsClient.LeaderboardScores>> scoreResults = new Hashtable<>();
    /**
     * Failure messages keyed by query id; a key here takes precedence over scoreResults in
     * getResultScoreResults.
     */
    public Hashtable<Integer, String> scoreErrors = new Hashtable<>();
    public ImageManager imageManager;

    public PlayGamesManager(Activity activity, boolean debug, int clients) {
        this.activity = activity;
        this.debug = debug;
        this.clients = clients;
        // getAdvertisingIdInfo blocks and may not run on the main thread, so the lookup gets its
        // own thread.
        new Thread(new AdvertisingIdTask(this)).start();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    // helpers of the tasks and listeners
    /////////////////////////////////////////////////////////////////////////////////////////////////////
    public static Activity getActivity(PlayGamesManager manager) {
        return manager.activity;
    }

    public static GoogleSignInAccount getSignedInAccount(PlayGamesManager manager) {
        // Gives null when no account is signed in.
        return GoogleSignIn.getLastSignedInAccount(manager.activity);
    }

    public static boolean isDebugEnabled(PlayGamesManager manager) {
        return manager.debug;
    }

    public static Hashtable<Integer, String> getScoreErrors(PlayGamesManager manager) {
        return manager.scoreErrors;
    }

    public static Hashtable<Integer, AnnotatedData<LeaderboardsClient.LeaderboardScores>> getScoreResults(PlayGamesManager manager) {
        return manager.scoreResults;
    }

    public static void signIn(PlayGamesManager manager) {
        // A silent sign-in shows no UI. Completion and failure each get their own listener.
        GoogleSignIn.getClient(manager.activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .silentSignIn()
                .addOnCompleteListener(new SignInSilentCompleteListener(manager))
                .addOnFailureListener(new SignInSilentFailureListener(manager));
    }

    public static void signOut(PlayGamesManager manager) {
        GoogleSignIn.getClient(manager.activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .signOut()
                .addOnCompleteListener(new SignOutCompleteListener(manager));
    }

    public static void setSignedIn(PlayGamesManager manager, boolean signedIn) {
        manager.signedIn = signedIn;
    }

    /**
     * Caches the player for the display name and photo queries.
     */
    public static void setCurrentPlayer(PlayGamesManager manager, Player player) {
        manager.cachePlayer(player.getPlayerId(), player.getDisplayName(), player.getIconImageUri(), player.getHiResImageUri());
    }

    /**
     * A player's name and photos for nativeGetDisplayName / nativeGetPhotoURL; no photo is "".
     */
    public void cachePlayer(String playerId, String displayName, Uri photo, Uri hiResPhoto) {
        PlayerInfo info = new PlayerInfo();
        info.displayName = displayName;
        // A missing photo becomes "" rather than null, so the engine always receives a string.
        info.photoUrl = photo != null ? photo.toString() : "";
        info.hiResPhotoUrl = hiResPhoto != null ? hiResPhoto.toString() : "";
        // The player is stored through addPlayer of GameAPI, keyed by the player id.
        addPlayer(playerId, info);
    }

    public static void resetSession(PlayGamesManager manager) {
        manager.signedIn = false;
        manager.busy = false;
    }

    public static void notifyStatus(PlayGamesManager manager, int status) {
        manager.dashboardStatus = status;
    }

    public static void handleException(PlayGamesManager manager, Exception e, String message) {
        Logger.e(TAG, message + " " + e);
    }

    public static ImageManager getImageManager(PlayGamesManager manager) {
        if (manager.imageManager == null) {
            // Created on first use and then reused for every later image load.
            manager.imageManager = ImageManager.create(manager.activity);
        }
        return manager.imageManager;
    }

    public static void queryAdvertisingId(PlayGamesManager manager) throws IOException {
        // Can block and throw IOException; the constructor's background thread is where this runs.
        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(manager.activity);
        // Stored statically on AnalyticsAPI so the analytics back ends can read it.
        AnalyticsAPI.AdvertisingID = adInfo.getId();
        AnalyticsAPI.isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
        Logger.v(TAG, "AdvertisingID=" + AnalyticsAPI.AdvertisingID);
    }

    public void onSignedIn(GoogleSignInAccount account) {
        // Only the player id is fetched here; PlayerIdSuccessListener then records the sign-in and
        // clears busy.
        Games.getPlayersClient(activity, account).getCurrentPlayerId()
                .addOnSuccessListener(new PlayerIdSuccessListener(this, account));
    }

    public void onDisconnected() {
        signedIn = false;
        busy = false;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    // GameAPI
    /////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 1 signs in, 0 signs out. A request while another one runs is dropped.
     */
    @Override
    public int connect(int mode) {
        if (busy) {
            // Returns 0 in both cases, so the caller cannot tell a dropped request from a started
            // one.
            return 0;
        }
        // Set before posting so a second call that arrives before the task runs is already
        // dropped.
        busy = true;
        activity.runOnUiThread(new SignInOrOutTask(this, mode));
        return 0;
    }

    @Override
    public int isSignedIn() {
        return signedIn ? 1 : 0;
    }

    @Override
    public int getDashboardStatus() {
        return dashboardStatus;
    }

    /**
     * 0 leaderboards, 1 achievements, 2 invitations. The status is 1 while the screen shows, -1
     * when not signed in (a sign-in starts), then the screen's result code.
     */
    @Override
    public int showDashboard(int type) {
        // For example, calling showDashboard(0) while signed out sets status -1 and starts a
        // silent sign-in; a later call after sign-in sets 1 and opens the leaderboards screen.
        if (!signedIn) {
            dashboardStatus = -1;
            signIn(this);
            return -1;
        }
        dashboardStatus = 1;
        activity.runOnUiThread(new ShowGameUiTask(this, type));
        return 0;
    }

    @Override
    public int reportAchievement(String achievementID, boolean incremental) {
        if (signedIn) {
            try {
                // Exceptions from the achievements client are printed and swallowed; the result is
                // always 0.
                Games.getAchievementsClient(activity, getSignedInAccount(this)).unlock(achievementID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    public int reportScore(String scoreID, long score, long tag) {
        if (!signedIn) {
            return 0;
        }
        // The submit runs on its own thread. The value returned is the current queryId, unchanged.
        new Thread(new SubmitScoreTask(this, scoreID, score, tag)).start();
        return queryId;
    }

    @Override
    public int challengeScore(String scoreID, long score, long tag) {
        if (signedIn) {
            // run() is called directly, so this submit runs on the caller's thread.
            new SubmitChallengeScoreTask(this, scoreID, score, tag).run();
        }
        return 0;
    }

    /**
     * Returns the query id at once (0 when not signed in); the rows arrive later under that id.
     */
    @Override
    public int retrieveScores(String scoreID, int timePeriod, int pageSize, int collection, int mode) {
        if (!signedIn) {
            return 0;
        }
        // Incremented before the task starts: the first query returns 1, the next returns 2, and
        // the task stores its rows under that id.
        queryId++;
        new Thread(new LoadScoresTask(this, mode, pageSize, scoreID, timePeriod, collection, queryId)).start();
        return queryId;
    }

    /**
     * -1 while pending, 0 on failure, else the number of rows.
     */
    @Override
    public int getResultScoreResults(int resultID) {
        // Checked before scoreResults, so an id with a recorded error reports 0.
        if (scoreErrors.containsKey(resultID)) {
            return 0;
        }
        if (scoreResults.containsKey(resultID)) {
            // The row count of the loaded page.
            return scoreResults.get(resultID).get().getScores().getCount();
        }
        return -1;
    }

    /**
     * "rank;rawScore;tag;playerId;seconds"; caches the score's holder.
     */
    @Override
    public String getResultScoresRow(int resultID, int idx) {
        if (!scoreResults.containsKey(resultID)) {
            // Five empty fields, so splitting on ';' still yields five columns for an unknown id.
            return ";;;;";
        }
        LeaderboardScore score = scoreResults.get(resultID).get().getScores().get(idx);
        // A score without a tag reports "0".
        String scoreTag = score.getScoreTag() != null ? score.getScoreTag() : "0";
        String playerId = score.getScoreHolder().getPlayerId();
        // Caching every holder lets the name and photo queries answer for players seen only in
        // leaderboards.
        cachePlayer(playerId, score.getScoreHolderDisplayName(), score.getScoreHolderIconImageUri(), score.getScoreHolderHiResImageUri());

        // The timestamp goes from milliseconds to whole seconds; for example, 12345678 ms becomes
        // 12345.
        return score.getRank() + ";" + score.getRawScore() + ";" + scoreTag + ";" + playerId + ";" + (score.getTimestampMillis() / 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_DASHBOARD) {
            // Results with other request codes are ignored here.
            dashboardStatus = resultCode;
        }
    }

    @Override
    public void onRequestResult(URLRequest.RequestCallback object, int requestId, Uri uri) {
        // uri is the one that RequestCallback.execute registered in pendingRequests; the download
        // is posted to the UI thread.
        activity.runOnUiThread(new ImageDownloadTask(this, uri));
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    // lifecycle
    /////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
