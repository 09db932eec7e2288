/*
 * Starts an asynchronous leaderboard score load for one result key, either centered on the
 * signed-in player or from the top, chosen by bit 2 of flags. The success and failure listeners
 * store the scores or an error message in the manager's maps under resultKey. A failure while
 * starting the request stores an empty error string under that key as well.
 */
package app.gamesservice;

import com.google.android.gms.games.Games;
import com.dorrovo.v3x.Logger;

public class LoadScoresTask implements Runnable {
    public final PlayGamesManager manager;
    public final int flags;
    public final int maxResults;
    public final String leaderboardId;
    public final int timeSpan;
    public final int collection;
    public final int resultKey;

    public LoadScoresTask(PlayGamesManager manager, int flags, int maxResults, String leaderboardId, int timeSpan, int collection, int resultKey) {
        this.manager = manager;
        this.flags = flags;
        this.maxResults = maxResults;
        this.leaderboardId = leaderboardId;
        this.timeSpan = timeSpan;
        this.collection = collection;
        this.resultKey = resultKey;
    }

    @Override
    public void run() {
        boolean unlimited = (flags & 1) != 0;
        // With flags 3 both bits are set and the player-centered branch runs; with flags 1 the
        // top-scores branch runs.
        boolean playerCentered = (flags & 2) != 0;

        try {
            // keep the requested count between 1 and 25
            int maxResults = this.maxResults;
            if (maxResults > 25) maxResults = 25;
            else if (maxResults < 1) maxResults = 1;

            if (playerCentered) {
                Games.getLeaderboardsClient(PlayGamesManager.getActivity(manager), PlayGamesManager.getSignedInAccount(manager))
                        .loadPlayerCenteredScores(
                                leaderboardId,
                                timeSpan,
                                collection == 0 ? 0 : 1,
                                maxResults)
                        .addOnSuccessListener(new PlayerCenteredScoresSuccessListener(this))
                        .addOnFailureListener(new PlayerCenteredScoresFailureListener(this));
            } else {
                Games.getLeaderboardsClient(PlayGamesManager.getActivity(manager), PlayGamesManager.getSignedInAccount(manager))
                        .loadTopScores(
                                leaderboardId,
                                timeSpan,
                                collection == 0 ? 0 : 1,
                                maxResults)
                        .addOnSuccessListener(new TopScoresSuccessListener(this))
                        .addOnFailureListener(new TopScoresFailureListener(this));
            }

        } catch (Exception ex) {
            Logger.e("GooglePlayGames", "retrievesScores failed");
            ex.printStackTrace();
            PlayGamesManager.getScoreErrors(manager).put(resultKey, "");
        }
    }
}
