/*
 * Handles a failed snapshot open on the save path. It writes the exception to the error log under
 * the BackupDataGoogleImpl tag and does nothing else.
 */
package app.platform.backup;

import com.google.android.gms.tasks.OnFailureListener;
import com.dorrovo.v3x.Logger;

/**
 * Open failure on the save path. Only logs; the commit continuation then fails on getResult.
 */
public class OpenSnapshotForSaveFailureListener implements OnFailureListener
{
    public final GoogleBackupData owner;
    
    public OpenSnapshotForSaveFailureListener(GoogleBackupData owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(Exception e) {
        Logger.e("BackupDataGoogleImpl", "Error while opening Snapshot." + e.toString());
    }

}
