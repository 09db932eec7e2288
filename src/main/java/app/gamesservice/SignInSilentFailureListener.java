/*
 * Failure callback for silent sign-in that prints the stack trace and logs the message only when
 * debug is enabled; it changes no manager state.
 */
package app.gamesservice;

import com.google.android.gms.tasks.OnFailureListener;
import com.dorrovo.v3x.Logger;

public class SignInSilentFailureListener implements OnFailureListener {
    public final PlayGamesManager manager;

    public SignInSilentFailureListener(PlayGamesManager manager)  {
        this.manager = manager;
    }

    @Override
    public void onFailure(Exception e) {
        if (PlayGamesManager.isDebugEnabled(this.manager)) {
            e.printStackTrace();
            Logger.e("GooglePlayGames", "signInSilently(): failed " + e.getMessage());
        }
    }
}
