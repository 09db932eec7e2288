/*
 * Shows a MessageDialog with the given text, then clears the shared urlOpenPending flag once
 * show() returns.
 */
package app.bridge;

import com.dorrovo.v3x.AppActivity;

public final class ShowDialogTask implements Runnable {
    public final String message;

    public ShowDialogTask(String message) {
        this.message = message;
    }

    @Override
    public void run() {
        new MessageDialog(AppActivity.getContext(), message).show();
        AppActivity.urlOpenPending = false;
    }
}
