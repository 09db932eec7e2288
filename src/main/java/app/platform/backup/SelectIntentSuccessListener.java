/*
 * Once the picker intent is ready, launches it from the owner's activity with request code 9009.
 * GoogleBackupData.onActivityResult handles only results that bear that same code.
 */
package app.platform.backup;

import android.content.Intent;

import com.google.android.gms.tasks.OnSuccessListener;
import com.dorrovo.v3x.Logger;

public class SelectIntentSuccessListener implements OnSuccessListener<Intent>
{
    public final GoogleBackupData owner;
    
    public SelectIntentSuccessListener(GoogleBackupData owner) {
        this.owner = owner;
    }
    
    @Override
    public void onSuccess(Intent intent) {
        Logger.v("BackupDataGoogleImpl", "getSelectSnapshotIntent: complete");
        // Use the intent to start the appropriate snapshots UI.
        GoogleBackupData.getActivityOf(owner).startActivityForResult(intent, 9009);    
    }
}
