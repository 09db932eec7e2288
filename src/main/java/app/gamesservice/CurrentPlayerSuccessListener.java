/*
 * Success callback for a player lookup: it logs the player when the manager's debug flag is set,
 * then stores the player in the manager, which it reaches through the owning
 * PlayerIdSuccessListener.
 */
package app.gamesservice;

import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnSuccessListener;
import com.dorrovo.v3x.Logger;

public class CurrentPlayerSuccessListener implements OnSuccessListener<Player> {

    public final PlayerIdSuccessListener signInTask;

    public CurrentPlayerSuccessListener(PlayerIdSuccessListener signInTask) {
        this.signInTask = signInTask;
    }

    @Override
    public void onSuccess(Player player) {
        if (PlayGamesManager.isDebugEnabled(this.signInTask.manager)) {
            Logger.v("GooglePlayGames", "Player " + player.toString());
        }
        PlayGamesManager.setCurrentPlayer(signInTask.manager, player);
    }
}
