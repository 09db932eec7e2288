/*
 * Second step of a cloud load. Once the snapshot is open, it reads all of its contents, releases
 * the snapshot without saving and returns the bytes as the task result.
 */
package app.platform.backup;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.dorrovo.v3x.Logger;

import java.io.IOException;

public class ReadSnapshotContinuation implements Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>
{
    public final GoogleBackupData owner;
    
    public ReadSnapshotContinuation(GoogleBackupData owner) {
        this.owner = owner;
    }
    
    @Override
    public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task)
    {
        byte[] data = null;
        
        // If opening failed, getResult throws and this task fails before any read.
        Snapshot snapshot = task.getResult().getData();

        // A read error is logged and leaves data null, so success listeners receive null; the
        // snapshot is still released.
        try {
            data = snapshot.getSnapshotContents().readFully();
        } catch (IOException ex) {
            Logger.e("BackupDataGoogleImpl", "Error while reading Snapshot." + ex.toString());
        }
        // Only read: the opened snapshot is let go unchanged.
        Games.getSnapshotsClient(GoogleBackupData.getActivityOf(owner),
                               GoogleBackupData.getSignedInAccount(owner))
                .discardAndClose(snapshot);

        return data;
    }

}
