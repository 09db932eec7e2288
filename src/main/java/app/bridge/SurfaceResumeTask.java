/*
 * Runnable that resumes the video surface of a GLESSurfaceView, reading it when run and doing
 * nothing if none is attached.
 */
package app.bridge;

import app.platform.video.VideoSurface;

import com.dorrovo.v3x.GLESSurfaceView;

public class SurfaceResumeTask implements Runnable 
{
	public final GLESSurfaceView view;
	
	public SurfaceResumeTask(GLESSurfaceView view) {
		this.view = view;
	}

	@Override
	public void run() 
	{
        VideoSurface videoView = view.videoSurface;
        if(videoView != null)
        	videoView.play();
	}
}
