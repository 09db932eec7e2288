/*
 * On cancel, reports the owning MessageDialog as closed first and then dismisses the dialog
 * itself.
 */
package app.bridge;

import android.content.DialogInterface;

public class DialogCancelDismissListener implements DialogInterface.OnCancelListener {
    public final MessageDialog owner;

    public DialogCancelDismissListener(MessageDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        MessageDialog.notifyClosed(owner);
        owner.dismiss();
    }
}
