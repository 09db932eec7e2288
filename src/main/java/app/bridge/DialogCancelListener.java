/*
 * On cancel, only reports the owning MessageDialog as closed; it does not dismiss it.
 */
package app.bridge;

import android.content.DialogInterface;

public class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final MessageDialog owner;

    public DialogCancelListener(MessageDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        MessageDialog.notifyClosed(owner);
    }
}
