package app.bridge;

import android.app.Activity;
import android.net.Uri;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.AskForReview;
import com.dorrovo.v3x.Logger;

import java.io.File;

/**
 * Opens a share chooser with plain text, plus either a store link or a file stream.
 */
public final class ShareTask implements Runnable {
    public final String text;
    public final String link;
    public final String title;

    public ShareTask(String text, String link, String title) {
        this.text = text;
        this.link = link;
        this.title = title;
    }

    @Override
    public void run() {
        try {
            Activity activity = AppActivity.instance;
            ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(activity);
            builder.setType("text/plain");
            builder.setText(text);
            // Store links are appended to the text instead of being attached.
            if (AskForReview.isStoreLink(link)) {
                Logger.v("AppActivity", "| Link to share: " + link);
                builder.setText(text + " => " + link);
            } else {
                File file;
                // A link starting with "http" is used as a file path as it is. Any other link
                // drops its first character and names a file in the files directory.
                if (link.startsWith("http")) {
                    file = new File(link);
                } else {
                    file = new File(activity.getFilesDir(), link.substring(1));
                }
                Logger.v("AppActivity", "| Image to share: " + link);
                Logger.v("AppActivity", "| Image to share: " + file.getAbsolutePath());
                // When the file exists, its content URI is attached. Otherwise a stream is attached
                // through the storage fallback, only when a URI is found. Both switch the type from
                // text/plain to the link's MIME type.
                if (file.exists()) {
                    Uri uri = FileProvider.getUriForFile(AppActivity.getContext(), activity.getString(Res.v3x_content_provider), file);
                    Logger.v("AppActivity", "| Url to share: " + uri);
                    builder.setStream(uri);
                    builder.setType(AppActivity.getMimeType(link));
                } else if (AppActivity.instance.enabled) {
                    String storagePath = AppActivity.instance.getStoragePath(link.substring(1), true);
                    Uri uri = AppActivity.getShareUri(activity, storagePath);
                    Logger.v("AppActivity", "| Url to share: " + uri);
                    if (uri != null) {
                        builder.setStream(uri);
                        builder.setType(AppActivity.getMimeType(link));
                    }
                }
            }
            builder.setChooserTitle(title);
            builder.startChooser();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}
