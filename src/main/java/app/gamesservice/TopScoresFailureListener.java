/*
 * Stores the exception message of a failed top-score load in the manager's score-error map under
 * the task's result key.
 */
package app.gamesservice;

import com.google.android.gms.tasks.OnFailureListener;

public class TopScoresFailureListener implements OnFailureListener {

    public final LoadScoresTask task;

    public TopScoresFailureListener(LoadScoresTask task) {
        this.task = task;
    }

    @Override
    public void onFailure(Exception e) {
        PlayGamesManager.getScoreErrors(task.manager).put(task.resultKey, e.getMessage());
    }
}
