/*
 * Submits a score with a tag to a leaderboard for the signed-in account. run() is called directly
 * by challengeScore, so the submit happens on that caller's thread.
 */
package app.gamesservice;

import com.google.android.gms.games.Games;

public class SubmitChallengeScoreTask implements Runnable {
    public final PlayGamesManager manager;
    public final String leaderboardId;
    public final long score;
    public final long tag;

    public SubmitChallengeScoreTask(PlayGamesManager manager, String leaderboardId, long score, long tag) {
        this.manager = manager;
        this.leaderboardId = leaderboardId;
        this.score = score;
        this.tag = tag;
    }

    @Override
    public void run() {
        try {
            // The tag is sent as its decimal string, so 42 becomes "42". Failures are only printed
            // and never reported back.
            Games.getLeaderboardsClient(PlayGamesManager.getActivity(manager), PlayGamesManager.getSignedInAccount(manager)).submitScore(leaderboardId, score, Long.toString(tag));
        } catch (Exception e) {
            // The stack trace is printed and the caller is not told.
            e.printStackTrace();
        }
    }
}
