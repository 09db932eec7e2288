/*
 * Success listener for the cloud load that readData starts when the local save file is missing; it
 * hands the bytes to the owner, which stores them and raises contentUpdated.
 */
package app.platform.backup;

import com.google.android.gms.tasks.OnSuccessListener;
import com.dorrovo.v3x.Logger;

public class LoadSnapshotFallbackListener implements OnSuccessListener<byte[]>
{
    public final GoogleBackupData owner;
    
    public LoadSnapshotFallbackListener(GoogleBackupData owner) {
        this.owner = owner;
    }
    
    @Override
    public void onSuccess(byte[] data) {
        Logger.v("BackupDataGoogleImpl", "loadFromSnapshot: complete");
        GoogleBackupData.deliverCloudData(owner, data);
    }
}
