package app.gamesservice;

public class SignInOrOutTask implements Runnable {
    public final CrashReporter manager;
    public final int signIn;

    public SignInOrOutTask(CrashReporter manager, int signIn) {
        this.manager = manager;
        this.signIn = signIn;
    }

    @Override
    public void run() {
        // Any nonzero signIn signs in and zero signs out; busy is cleared either way.
        if (signIn != 0) CrashReporter.signIn(manager);
        else CrashReporter.signOut(this.manager);
        manager.busy = false;
    }
}
