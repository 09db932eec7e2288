/*
 * Success listener for the snapshot commit started by CommitSnapshotContinuation; it receives the
 * committed snapshot's metadata and takes no action.
 */
package app.platform.backup;

import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.tasks.OnSuccessListener;

public class SnapshotMetadataListener implements OnSuccessListener<SnapshotMetadata>
{
    public final CommitSnapshotContinuation owner;
    
    public SnapshotMetadataListener(CommitSnapshotContinuation owner) {
        this.owner = owner;
    }
    
    @Override
    public void onSuccess(SnapshotMetadata snapshotMetadata) {
    }
}
