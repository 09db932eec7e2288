/*
 * View click handler that reports the owning MessageDialog as closed, then dismisses it, in that
 * order.
 */
package app.bridge;

import android.view.View;

public class DialogDismissClickListener implements View.OnClickListener {
    public final MessageDialog owner;

    public DialogDismissClickListener(MessageDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        MessageDialog.notifyClosed(owner);
        owner.dismiss();
    }
}
