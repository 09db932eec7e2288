/*
 * Runnable that asks PlayGamesManager to query the advertising ID for its manager; any Throwable
 * from the query is printed and swallowed, so run never lets it escape.
 */
package app.gamesservice;

import com.dorrovo.v3x.Logger;

public class AdvertisingIdTask implements Runnable {
    public final PlayGamesManager manager;

    public AdvertisingIdTask(PlayGamesManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        Logger.v("GooglePlayGames", "queryAdvertisingId");
        try {
            PlayGamesManager.queryAdvertisingId(manager);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
}
