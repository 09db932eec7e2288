/*
 * Reacts to the end of playback for a GraphicsMediaView by hiding its media controller, passing
 * the event to the view's own completion callback, and then closing the hosting activity.
 */
package app.bridge;

import android.app.Activity;
import android.media.MediaPlayer;
import android.util.Log;

public class CompletionListener implements MediaPlayer.OnCompletionListener {
	
	public final GraphicsMediaView owner;
		
	public CompletionListener(GraphicsMediaView owner) {
		this.owner = owner;
	}
        
	@Override
	public void onCompletion(MediaPlayer mp) {
		
        Log.v("GraphicsMediaView", "Media completed");
		
        if (GraphicsMediaView.getMediaController(owner) != null)
        	GraphicsMediaView.getMediaController(owner).hide();

		// The client callback runs before finish(), and the view's context must be an Activity for
		// the cast below to succeed.
		if (GraphicsMediaView.getCompletionListener(owner) != null)
			GraphicsMediaView.getCompletionListener(owner).onCompletion(GraphicsMediaView.getMediaPlayer(owner));

		((Activity)GraphicsMediaView.getContext(owner)).finish();
    }
}
