/*
 * Logs each video size change from the MediaPlayer and hands the player and its new width and
 * height to the owning GraphicsMediaView.
 */
package app.bridge;

import android.media.MediaPlayer;
import android.util.Log;

public class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
	
	public final GraphicsMediaView owner;
	
	public VideoSizeListener(GraphicsMediaView owner) {
		this.owner = owner;
	}
	
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		
        Log.v("GraphicsMediaView", "onVideoSizeChanged ");
		
        GraphicsMediaView.notifyVideoSize(owner, mp, width, height);
	}
}
