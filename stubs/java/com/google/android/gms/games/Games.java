// Stand-in for the Play Games entry point: hands out the local clients for a signed-in account.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.Preconditions;

public class Games {

    /**
     * Every factory here leaves the activity unused, while the library builds each client on it.
     */
    public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
        return new PlayersClient(player(account));
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient(player(account));
    }

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        Preconditions.checkNotNull(account, "GoogleSignInAccount must not be null");
        return new AchievementsClient();
    }

    public static InvitationsClient getInvitationsClient(Activity activity, GoogleSignInAccount account) {
        Preconditions.checkNotNull(account, "GoogleSignInAccount must not be null");
        return new InvitationsClient();
    }

    public static SnapshotsClient getSnapshotsClient(Activity activity, GoogleSignInAccount account) {
        Preconditions.checkNotNull(account, "GoogleSignInAccount must not be null");
        return new SnapshotsClient();
    }

    // A null account throws NullPointerException at once.
    private static Player player(GoogleSignInAccount account) {
        Preconditions.checkNotNull(account, "GoogleSignInAccount must not be null");
        return new Player(account.getId(), account.getDisplayName());
    }
}
