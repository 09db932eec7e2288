/*
 * Runnable that signs in when signIn is nonzero and signs out when it is zero, then clears the
 * manager's busy flag after either call returns.
 */
package app.gamesservice;

public class SignInOrOutTask implements Runnable {
    public final PlayGamesManager manager;
    public final int signIn;

    public SignInOrOutTask(PlayGamesManager manager, int signIn) {
        this.manager = manager;
        this.signIn = signIn;
    }

    @Override
    public void run() {
        if (signIn != 0) PlayGamesManager.signIn(manager);
        else PlayGamesManager.signOut(this.manager);
        manager.busy = false;
    }
}
