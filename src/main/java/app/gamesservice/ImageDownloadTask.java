/*
 * Runnable that asks the manager's image manager to load one URI, with an ImageLoadedListener that
 * points back to this task to receive the result; exceptions while starting the load are printed,
 * not rethrown.
 */
package app.gamesservice;

import android.net.Uri;

import com.dorrovo.v3x.Logger;

public class ImageDownloadTask implements Runnable {
    public final PlayGamesManager manager;
    public final Uri imageUri;

    public ImageDownloadTask(PlayGamesManager manager, Uri imageUri) {
        this.manager = manager;
        this.imageUri = imageUri;
    }

    @Override
    public void run() {
        Logger.v("GooglePlayGames", "downloadContentFile " + imageUri);
        try {
            PlayGamesManager.getImageManager(manager).loadImage(new ImageLoadedListener(this), imageUri);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
}
