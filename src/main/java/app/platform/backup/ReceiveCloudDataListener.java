/*
 * Stores the bytes of a snapshot chosen in the picker as the owner's cloudData, without raising
 * contentUpdated.
 */
package app.platform.backup;

import com.google.android.gms.tasks.OnSuccessListener;

public class ReceiveCloudDataListener implements OnSuccessListener<byte[]>
{
    public final GoogleBackupData owner;
    
    public ReceiveCloudDataListener(GoogleBackupData owner) {
        this.owner = owner;
    }
    
    @Override
    public void onSuccess(byte[] data) {
        GoogleBackupData.setCloudData(owner, data);
    }
}
