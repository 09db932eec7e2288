/*
 * Logs why opening a snapshot failed, in both the save and load chains; the continuation that
 * follows then fails as well.
 */
package app.platform.backup;

import com.google.android.gms.tasks.OnFailureListener;
import com.dorrovo.v3x.Logger;

public class OpenSnapshotFailureListener implements OnFailureListener
{
    public final GoogleBackupData owner;
    
    public OpenSnapshotFailureListener(GoogleBackupData owner) {
        this.owner = owner;
    }
    
    @Override
    public void onFailure(Exception e) {
        Logger.e("BackupDataGoogleImpl", "Error while opening Snapshot." + e.toString());
    }
}
