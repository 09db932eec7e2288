/*
 * Logs when the task from saveToCloud succeeds, which happens once the bytes are written and the
 * commit has been started, not confirmed.
 */
package app.platform.backup;

import com.google.android.gms.tasks.OnSuccessListener;
import com.dorrovo.v3x.Logger;

public class WriteCompleteListener implements OnSuccessListener<byte[]>
{
    public final GoogleBackupData owner;
    
    public WriteCompleteListener(GoogleBackupData owner) {
        this.owner = owner;
    }
    
    @Override
    public void onSuccess(byte[] data) {
        Logger.v("BackupDataGoogleImpl", "writeSnapShot: complete");
    }
}
