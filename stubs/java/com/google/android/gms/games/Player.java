// Stand-in for a Play Games player: an id and a display name; a local player has no pictures.
package com.google.android.gms.games;

import android.net.Uri;

public class Player {

    private final String playerId;
    private final String displayName;

    public Player(String playerId, String displayName) {
        this.playerId = playerId;
        this.displayName = displayName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Null: the local player has no picture.
     */
    public Uri getIconImageUri() {
        return null;
    }

    /**
     * Null: the local player has no picture.
     */
    public Uri getHiResImageUri() {
        return null;
    }

    @Override
    public String toString() {
        return "Player{id=" + playerId + ", displayName=" + displayName + "}";
    }
}
