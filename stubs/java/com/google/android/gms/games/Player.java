// Stand-in for a Play Games player: an id, a display name and the pictures given to it.
package com.google.android.gms.games;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Player is an interface in Play Games; here it is a class built directly with a public
 * constructor.
 */
public class Player {

    /**
     * The icon and hi-res image Uris given to players, by player id, kept as the leaderboards keep
     * scores.
     */
    public static final Map<String, Uri[]> pictures = new HashMap<>();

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
     * Null for a player given no pictures.
     */
    public Uri getIconImageUri() {
        Uri[] uris = pictures.get(playerId);
        return uris != null ? uris[0] : null;
    }

    public Uri getHiResImageUri() {
        Uri[] uris = pictures.get(playerId);
        return uris != null ? uris[1] : null;
    }

    @Override
    public String toString() {
        return "Player{id=" + playerId + ", displayName=" + displayName + "}";
    }
}
