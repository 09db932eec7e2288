/*
 * Fetches an intent for one Games screen chosen by mode and lets a listener start it from the
 * manager's activity. Mode 0 shows all leaderboards, 1 achievements, 2 the invitation inbox, and
 * any other value all leaderboards through a different listener class. If building a client or a
 * request throws, the session is reset, sign-in starts again and status -1 is reported.
 */
package app.gamesservice;

import com.google.android.gms.games.Games;

public class ShowGameUiTask implements Runnable {
    public final PlayGamesManager manager;
    public final int mode;

    public ShowGameUiTask(PlayGamesManager manager, int mode) {
        this.manager = manager;
        this.mode = mode;
    }

    @Override
    public void run() {
        try {
            switch (mode) {
                case 0:
                    Games.getLeaderboardsClient(PlayGamesManager.getActivity(manager), PlayGamesManager.getSignedInAccount(manager))
                            .getAllLeaderboardsIntent()
                            .addOnSuccessListener(new LeaderboardsIntentListener(this));
                    break;
                case 1:
                    Games.getAchievementsClient(PlayGamesManager.getActivity(manager), PlayGamesManager.getSignedInAccount(manager))
                            .getAchievementsIntent()
                            .addOnSuccessListener(new AchievementsIntentListener(this));
                    break;
                case 2:
                    Games.getInvitationsClient(PlayGamesManager.getActivity(manager), PlayGamesManager.getSignedInAccount(manager))
                            .getInvitationInboxIntent()
                            .addOnSuccessListener(new InvitationsIntentListener(this));
                    break;
                default:
                    Games.getLeaderboardsClient(PlayGamesManager.getActivity(manager), PlayGamesManager.getSignedInAccount(manager))
                            .getAllLeaderboardsIntent()
                            .addOnSuccessListener(new AllLeaderboardsIntentListener(this));
                    break;
            }

        } catch (Throwable ex) {
            // Only exceptions thrown synchronously reach this catch; a failed intent task has no
            // failure listener and is not handled here.
            PlayGamesManager.resetSession(manager);
            PlayGamesManager.signIn(manager);
            PlayGamesManager.notifyStatus(manager, -1);
        }
    }
}
