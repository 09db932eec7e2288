// Stand-in for the Play Games leaderboards client: each leaderboard keeps every player's best score
// in memory, and loads rank them by descending score.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaderboardsClient {

    /**
     * Leaderboard id -> player id -> that player's best score (stored with rank 0; loads rank them).
     * Guarded by itself.
     */
    public static final Map<String, Map<String, LeaderboardScore>> scores = new HashMap<>();

    private final Player player;

    LeaderboardsClient(Player player) {
        this.player = player;
    }

    /**
     * Keeps the score, its tag and the time only when it beats the player's best on that board.
     */
    public void submitScore(String leaderboardId, long score, String scoreTag) {
        Log.d("LeaderboardsClient", "submitScore " + leaderboardId + " " + score + " " + scoreTag);
        synchronized (scores) {
            Map<String, LeaderboardScore> board = scores.get(leaderboardId);
            if (board == null) {
                board = new HashMap<>();
                scores.put(leaderboardId, board);
            }
            LeaderboardScore best = board.get(player.getPlayerId());
            // Higher always wins here, whatever the board's order, while a Play Games board may be
            // set so that lower scores are better.
            if (best == null || score > best.getRawScore()) {
                board.put(player.getPlayerId(), new LeaderboardScore(0, player, score, scoreTag, System.currentTimeMillis()));
            }
        }
    }

    /**
     * The first maxResults rows. The time span and collection are not told apart: every score
     * kept counts.
     */
    public Task<AnnotatedData<LeaderboardScores>> loadTopScores(String leaderboardId, int span, int leaderboardCollection, int maxResults) {
        List<LeaderboardScore> ranked = ranked(leaderboardId);
        // Any maxResults above 25 is honoured here, while Play Games allows only 1 to 25.
        return answer(ranked.subList(0, Math.min(maxResults, ranked.size())));
    }

    /**
     * At most maxResults rows around the player's row; none when the player has no score there.
     */
    public Task<AnnotatedData<LeaderboardScores>> loadPlayerCenteredScores(String leaderboardId, int span, int leaderboardCollection, int maxResults) {
        List<LeaderboardScore> ranked = ranked(leaderboardId);
        int index = -1;
        for (int i = 0; i < ranked.size() && index < 0; i++) {
            if (ranked.get(i).getScoreHolder().getPlayerId().equals(player.getPlayerId())) {
                index = i;
            }
        }
        if (index < 0) {
            return answer(new ArrayList<LeaderboardScore>());
        }
        int count = Math.min(maxResults, ranked.size());
        int start = Math.max(0, Math.min(index - count / 2, ranked.size() - count));
        return answer(ranked.subList(start, start + count));
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS"));
    }

    // The board's rows by descending score (the earlier of equal scores first), ranked 1..n.
    private static List<LeaderboardScore> ranked(String leaderboardId) {
        List<LeaderboardScore> rows;
        synchronized (scores) {
            Map<String, LeaderboardScore> board = scores.get(leaderboardId);
            rows = board == null ? new ArrayList<LeaderboardScore>() : new ArrayList<>(board.values());
        }
        Collections.sort(rows, new Comparator<LeaderboardScore>() {
            @Override
            public int compare(LeaderboardScore a, LeaderboardScore b) {
                if (a.getRawScore() != b.getRawScore()) {
                    return Long.compare(b.getRawScore(), a.getRawScore());
                }
                return Long.compare(a.getTimestampMillis(), b.getTimestampMillis());
            }
        });
        List<LeaderboardScore> ranked = new ArrayList<>();
        for (LeaderboardScore row : rows) {
            ranked.add(new LeaderboardScore(ranked.size() + 1, row.getScoreHolder(), row.getRawScore(),
                    row.getScoreTag(), row.getTimestampMillis()));
        }
        return ranked;
    }

    private static Task<AnnotatedData<LeaderboardScores>> answer(List<LeaderboardScore> rows) {
        return Tasks.forResult(new AnnotatedData<>(new LeaderboardScores(new LeaderboardScoreBuffer(new ArrayList<>(rows)))));
    }

    public static class LeaderboardScores {
        private final LeaderboardScoreBuffer scores;

        LeaderboardScores(LeaderboardScoreBuffer scores) {
            this.scores = scores;
        }

        public LeaderboardScoreBuffer getScores() {
            return scores;
        }

        @Override
        public String toString() {
            return "LeaderboardScores{count=" + scores.getCount() + ", scores=" + scores + "}";
        }
    }
}
