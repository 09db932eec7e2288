package app.gamesservice;

import android.content.Intent;

import com.google.android.gms.tasks.OnSuccessListener;

public class InvitationsIntentListener implements OnSuccessListener<Intent> {

    public final ShowGameUiTask task;

    public InvitationsIntentListener(ShowGameUiTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(Intent intent) {
        // Starts the returned screen with request code RC_DASHBOARD, the same code all four
        // intent listeners use.
        PlayGamesManager.getActivity(task.manager).startActivityForResult(intent, PlayGamesManager.RC_DASHBOARD);
    }
}
