// Stand-in for the image loader of the Play services app, which ImageManager (play-services-base,
// served) asks for every image with the broadcast LOAD_IMAGE: it opens the asked Uri (file:// or
// content://) and answers ImageManager's result receiver with the open file, which ImageManager
// decodes; a Uri it cannot open gets an answer without a file. On a device the Play services app
// is installed beside the game, so here the run registers it (an IntentFilter of ACTION).
package com.google.android.gms.images;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

public class LoadImageReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.google.android.gms.common.images.LOAD_IMAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri uri = intent.getParcelableExtra("com.google.android.gms.extras.uri");
        ResultReceiver receiver = intent.getParcelableExtra("com.google.android.gms.extras.resultReceiver");
        Bundle result = new Bundle();
        try {
            result.putParcelable("com.google.android.gms.extra.fileDescriptor",
                    context.getContentResolver().openFileDescriptor(uri, "r"));
        } catch (Exception ex) {
            Log.w("LoadImageReceiver", "can't open " + uri + ": " + ex);
        }
        receiver.send(0, result);
    }
}
