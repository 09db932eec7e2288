// Stand-in for a Play Games leaderboard score: one row, its holder, rank, score, tag and time.
package com.google.android.gms.games.leaderboard;

import android.net.Uri;

import com.google.android.gms.games.Player;

/**
 * LeaderboardScore is an interface in Play Games; here it is a class with a public constructor
 * that the client fills in.
 */
public class LeaderboardScore {

    private final long rank;
    private final Player scoreHolder;
    private final long rawScore;
    private final String scoreTag;
    private final long timestampMillis;

    public LeaderboardScore(long rank, Player scoreHolder, long rawScore, String scoreTag, long timestampMillis) {
        this.rank = rank;
        this.scoreHolder = scoreHolder;
        this.rawScore = rawScore;
        this.scoreTag = scoreTag;
        this.timestampMillis = timestampMillis;
    }

    public long getRank() {
        return rank;
    }

    public Player getScoreHolder() {
        return scoreHolder;
    }

    public String getScoreHolderDisplayName() {
        return scoreHolder.getDisplayName();
    }

    public Uri getScoreHolderIconImageUri() {
        return scoreHolder.getIconImageUri();
    }

    public Uri getScoreHolderHiResImageUri() {
        return scoreHolder.getHiResImageUri();
    }

    public long getRawScore() {
        return rawScore;
    }

    public String getScoreTag() {
        return scoreTag;
    }

    public long getTimestampMillis() {
        return timestampMillis;
    }

    @Override
    public String toString() {
        return "LeaderboardScore{rank=" + rank + ", score=" + rawScore + ", tag=" + scoreTag
                + ", holder=" + scoreHolder + ", timestamp=" + timestampMillis + "}";
    }
}
