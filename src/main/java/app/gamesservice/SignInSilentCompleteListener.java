/*
 * Finishes a silent sign-in attempt: on success it passes the resulting account to the manager's
 * onSignedIn, and otherwise it calls onDisconnected. The outcome, including the failure's
 * exception, is logged only when the manager's debug flag is on.
 */
package app.gamesservice;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.dorrovo.v3x.Logger;

public class SignInSilentCompleteListener implements OnCompleteListener<GoogleSignInAccount> {
    public final PlayGamesManager manager;

    public SignInSilentCompleteListener(PlayGamesManager manager)  {
        this.manager = manager;
    }

    @Override
    public void onComplete(Task<GoogleSignInAccount> task) {
        if (task.isSuccessful()) {
            if (PlayGamesManager.isDebugEnabled(this.manager)) {
                Logger.v("GooglePlayGames", "signInSilently(): success");
            }
            // getResult is called only after isSuccessful, so it returns the account rather than
            // throwing.
            manager.onSignedIn(task.getResult());
        } else {
            if (PlayGamesManager.isDebugEnabled(manager)) {
                Logger.d("GooglePlayGames", "signInSilently(): failure : " + task.getException());
            }
            manager.onDisconnected();
        }
    }
}
