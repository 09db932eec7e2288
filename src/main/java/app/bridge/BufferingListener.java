/*
 * Forwards each buffering progress report from a MediaPlayer to its GraphicsMediaView through the
 * view's static setBufferPercent accessor.
 */
package app.bridge;

import android.media.MediaPlayer;

public class BufferingListener implements MediaPlayer.OnBufferingUpdateListener {
	
	public final GraphicsMediaView owner;
	
	public BufferingListener(GraphicsMediaView owner) {
		this.owner = owner;
	}
	
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		GraphicsMediaView.setBufferPercent(owner, percent);
	}
}
