/*
 * Logs the error when the snapshot picker intent can't be obtained; nothing else is done, so no
 * picker appears.
 */
package app.platform.backup;

import com.google.android.gms.tasks.OnFailureListener;
import com.dorrovo.v3x.Logger;

public class SelectIntentFailureListener implements OnFailureListener
{
    public final GoogleBackupData owner;
    
    public SelectIntentFailureListener(GoogleBackupData owner) {
        this.owner = owner;
    }
    
    @Override
    public void onFailure(Exception e) {
        Logger.e("BackupDataGoogleImpl", "getSelectSnapshotIntent: " + e.toString());
    }
}
