/*
 * Completion listener at the end of the loadFromCloud chain; it takes no action, whatever the
 * task's outcome.
 */
package app.platform.backup;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class SnapshotCompleteListener implements OnCompleteListener<byte[]>
{
    public final GoogleBackupData owner;
    
    public SnapshotCompleteListener(GoogleBackupData owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete(Task<byte[]> task) {
    }
}
