/*
 * Second step of a cloud save. Once the snapshot is open, it writes the owner's cloudData into it,
 * commits it with the prepared metadata change and yields those same bytes as the task result.
 */
package app.platform.backup;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

public class CommitSnapshotContinuation implements Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>
{
    public final GoogleBackupData backup;
    public final SnapshotMetadataChange change;
    
    public CommitSnapshotContinuation(GoogleBackupData backup, SnapshotMetadataChange change) {
        this.backup = backup;
        this.change = change;
    }
    
    @Override
    public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task)
    {
        // If opening failed, getResult throws and this continuation's task fails, so nothing is
        // written.
        Snapshot snapshot = task.getResult().getData();

        snapshot.getSnapshotContents().writeBytes(GoogleBackupData.getCloudData(backup));

        // The commit is started but not awaited, so the returned bytes do not show that it
        // succeeded.
        Games.getSnapshotsClient(GoogleBackupData.getActivityOf(backup),
                               GoogleBackupData.getSignedInAccount(backup))
                .commitAndClose(snapshot,change)
                .addOnSuccessListener(new SnapshotMetadataListener(this));                

        return GoogleBackupData.getCloudData(backup);
    }
    
}
