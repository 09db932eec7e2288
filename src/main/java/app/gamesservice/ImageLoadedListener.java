/*
 * Receives a loaded image, writes it as a PNG into the activity's cache directory and reports the
 * outcome on the URLRequest.RequestCallback found by reverse lookup of the URI. Status 200 marks a
 * written file, and 400 marks any failure, including a null drawable.
 */
package app.gamesservice;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.common.images.ImageManager;
import com.dorrovo.v3x.URLRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageLoadedListener implements ImageManager.OnImageLoadedListener {

    public final ImageDownloadTask task;

    public ImageLoadedListener(ImageDownloadTask task) {
        this.task = task;
    }

    @Override
    public void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable) {
        Bitmap bitmap;
        FileOutputStream out = null;
        File file;

        // Without a matching request there is nowhere to report the result, so the image is
        // dropped.
        URLRequest.RequestCallback request = URLRequest.ReverseLookUp(uri);
        if (request == null)
            return;

        try {
            if (drawable != null) {
                // The cast assumes a BitmapDrawable; any other type throws ClassCastException,
                // which the outer catch turns into status 400.
                bitmap = ((BitmapDrawable)drawable).getBitmap();

                // Save the loaded image as a PNG in the cache directory
                try {
                    // The file name is the last path segment plus .png, so /img/a.jpg becomes
                    // a.jpg.png, and two URIs ending in the same segment write the same file.
                    String fileName = (new File(uri.getPath())).getName() + ".png";
                    file = new File(PlayGamesManager.getActivity(task.manager).getCacheDir(), fileName);
                    // localFile is set before the write, so it stays set even when writing then
                    // fails with 400.
                    request.localFile = file;
                    out = new FileOutputStream(file.getPath());
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    request.statusCode = 200;
                } catch (FileNotFoundException ex) {
                    ex.printStackTrace();
                    request.statusCode = 400;
                } catch (Throwable ex) {
                    ex.printStackTrace();
                    request.statusCode = 400;
                } finally {
                    try {
                        if (out != null) out.close();
                    } catch (IOException e) {
                    }
                }
            }
            else {
                request.statusCode = 400;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            request.statusCode = 400;
        }
    }
}
