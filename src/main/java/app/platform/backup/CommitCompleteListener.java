/*
 * Completion listener at the end of the snapshot save chain built in saveToCloud; it takes no
 * action, whether the task succeeds or fails.
 */
package app.platform.backup;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class CommitCompleteListener implements OnCompleteListener<byte[]>
{
    public final GoogleBackupData owner;
    
    public CommitCompleteListener(GoogleBackupData owner) {
        this.owner = owner;
    }
    
    @Override
    public void onComplete(Task<byte[]> task) {
    }
}
