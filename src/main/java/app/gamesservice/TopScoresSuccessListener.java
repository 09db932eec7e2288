/*
 * Handles a completed top-score load: it logs completion and the result's string form, then stores
 * the whole AnnotatedData wrapper in the manager's score-result map under the task's result key,
 * the same map the player-centered listener fills.
 */
package app.gamesservice;

import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.tasks.OnSuccessListener;
import com.dorrovo.v3x.Logger;

public class TopScoresSuccessListener implements OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>> {
    public final LoadScoresTask task;

    public TopScoresSuccessListener(LoadScoresTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> leaderboardScoresAnnotatedData) {
        Logger.v("GooglePlayGames", "loadTopScores: has completed");
        Logger.v("GooglePlayGames", leaderboardScoresAnnotatedData.toString());
        PlayGamesManager.getScoreResults(task.manager).put(task.resultKey, leaderboardScoresAnnotatedData);
    }
}
