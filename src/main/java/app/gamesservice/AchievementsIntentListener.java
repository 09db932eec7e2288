package app.gamesservice;

import android.content.Intent;

import com.google.android.gms.tasks.OnSuccessListener;

public class AchievementsIntentListener implements OnSuccessListener<Intent> {

    public final ShowGameUiTask task;

    public AchievementsIntentListener(ShowGameUiTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(Intent intent) {
        // Starts the returned screen with request code RC_DASHBOARD, the same code all four
        // intent listeners use.
        PlayGamesManager.getActivity(task.manager).startActivityForResult(intent, PlayGamesManager.RC_DASHBOARD);
    }
}
