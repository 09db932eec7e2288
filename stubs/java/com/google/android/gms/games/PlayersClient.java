// Stand-in for the Play Games players client: answers the signed-in local player.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {

    private final Player player;

    PlayersClient(Player player) {
        this.player = player;
    }

    public Task<String> getCurrentPlayerId() {
        return Tasks.forResult(player.getPlayerId());
    }

    public Task<Player> getCurrentPlayer() {
        return Tasks.forResult(player);
    }
}
