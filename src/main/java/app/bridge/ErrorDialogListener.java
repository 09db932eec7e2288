/*
 * Handles the OK button of the playback error dialog by reporting completion to the view's
 * completion callback, reached through the ErrorListener that built the dialog.
 */
package app.bridge;

import android.content.DialogInterface;

public class ErrorDialogListener implements DialogInterface.OnClickListener {
	
	public final ErrorListener owner;
	
	public ErrorDialogListener(ErrorListener owner) {
		this.owner = owner;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
    	            
    	if (GraphicsMediaView.getCompletionListener(owner.owner) != null)
    		GraphicsMediaView.getCompletionListener(owner.owner).onCompletion(GraphicsMediaView.getMediaPlayer(owner.owner));
        }
}
