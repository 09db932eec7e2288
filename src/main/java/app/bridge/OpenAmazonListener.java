/*
 * Dialog button handler that opens a fixed web page in whichever app handles a view intent.
 */
package app.bridge;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class OpenAmazonListener implements DialogInterface.OnClickListener {
    public final Context context;

    public OpenAmazonListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Uri uri = Uri.parse("https://www.amazon.com/underground");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK is set because the stored Context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With no app able to handle the link, the exception is swallowed and the click does
        // nothing.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
