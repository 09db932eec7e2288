/*
 * Ends a sign-out request: success is logged only in debug mode, failure goes to the manager's
 * handleException with the task's exception, and in both cases onDisconnected runs afterwards, so
 * the manager is told of disconnection even when sign-out fails.
 */
package app.gamesservice;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.dorrovo.v3x.Logger;

public class SignOutCompleteListener implements OnCompleteListener<Void> {
    public final PlayGamesManager manager;

    public SignOutCompleteListener(PlayGamesManager manager)  {
        this.manager = manager;
    }

    @Override
    public void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            if (PlayGamesManager.isDebugEnabled(this.manager)) {
                Logger.d("GooglePlayGames", "signOut(): success");
            }
        } else {
            PlayGamesManager.handleException(this.manager, task.getException(), "signOut() failed!");
        }
        this.manager.onDisconnected();
    }
}
