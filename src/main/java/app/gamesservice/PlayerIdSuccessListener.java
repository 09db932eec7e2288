/*
 * Completes sign-in once the player id arrives. It stores the id, marks the manager signed in and
 * clears busy. It then asks for the current player, whose listener receives this object.
 */
package app.gamesservice;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnSuccessListener;
import com.dorrovo.v3x.game.GameAPI;

public class PlayerIdSuccessListener implements OnSuccessListener<String> {
    public final PlayGamesManager manager;
    public final GoogleSignInAccount account;

    public PlayerIdSuccessListener(PlayGamesManager manager, GoogleSignInAccount account) {
        this.manager = manager;
        this.account = account;
    }

    @Override
    public void onSuccess(String playerId) {
        // The value passed to this callback is stored as GameAPI.playerId as it is.
        GameAPI.playerId = playerId;

        // Sign-in is recorded and busy is cleared before the player lookup, which completes later
        // and may never call back.
        PlayGamesManager.setSignedIn(manager, true);
        manager.busy = false;
        // The players client uses the same account that sign-in produced.
        PlayersClient playersClient = Games.getPlayersClient(PlayGamesManager.getActivity(manager), account);
        playersClient.getCurrentPlayer().addOnSuccessListener(new CurrentPlayerSuccessListener(this));
    }
}
