/*
 * Completes MediaPlayer preparation for a GraphicsMediaView: it marks the view prepared, passes
 * the event to the view's own callback, enables the media controller and starts playback when
 * auto-start is set.
 */
package app.bridge;

import android.media.MediaPlayer;

public class PreparedListener implements MediaPlayer.OnPreparedListener {
	
	public final GraphicsMediaView owner;
	
	public PreparedListener(GraphicsMediaView owner) {
		this.owner = owner;
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		
		// Set first so that the client callback and the controller already see the player as
		// prepared.
		GraphicsMediaView.setPrepared(owner, true);
		
		if (GraphicsMediaView.getPreparedListener(owner) != null)
			GraphicsMediaView.getPreparedListener(owner).onPrepared(GraphicsMediaView.getMediaPlayer(owner));
		
		if (GraphicsMediaView.getMediaController(owner) != null)
			GraphicsMediaView.getMediaController(owner).setEnabled(true);
		
		if (GraphicsMediaView.isAutoStart(owner))
			GraphicsMediaView.getMediaPlayer(owner).start();
	}
}
