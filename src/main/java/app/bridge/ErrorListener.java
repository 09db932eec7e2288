/*
 * Handles MediaPlayer errors for a GraphicsMediaView. It hides the controller and lets the view's
 * own error callback claim the error; otherwise it shows a modal error dialog whose OK button
 * reports completion.
 */
package app.bridge;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.util.Log;

public class ErrorListener implements MediaPlayer.OnErrorListener {
	
	public final GraphicsMediaView owner;
	
	public ErrorListener(GraphicsMediaView owner) {
		this.owner = owner;
	}
	
    @Override
    public boolean onError(MediaPlayer mp, int whatError, int extra) {
    	
        Log.d("GraphicsMediaView", "Error: " + whatError + "," + extra);

        // hide the media controller
        if (GraphicsMediaView.getMediaController(owner) != null)
        	GraphicsMediaView.getMediaController(owner).hide();

        // get the callback
        if (GraphicsMediaView.getErrorListener(owner) != null)
            if (GraphicsMediaView.getErrorListener(owner).onError(GraphicsMediaView.getMediaPlayer(owner), whatError, extra))
                return true;

        // notify an error message
        if (owner.getWindowToken() != null) {
            // The dialog is shown only while the view is attached to a window, and it cannot be
            // cancelled, so completion waits for the OK press; when the view is detached, no
            // completion is reported.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(GraphicsMediaView.getContext(owner), ThemeResources.AppCompatAlertDialogStyle);
            dialogBuilder.setTitle("Error").setMessage("This track could not be played")
                    .setPositiveButton("OK", new ErrorDialogListener(this))
                    .setCancelable(false)
                    .show();
        }

        // Returning true marks the error as handled, so MediaPlayer does not go on to call its
        // completion listener itself.
        return true;
    }
}
