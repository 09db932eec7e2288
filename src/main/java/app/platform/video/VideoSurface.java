/*
 * Abstract contract for a surface that plays or captures video. Subclasses bind it to a
 * SurfaceTexture, control zoom, device position, play, pause and stop, take pictures, and report
 * view angles and size.
 */
package app.platform.video;

import android.graphics.SurfaceTexture;

public abstract class VideoSurface
{
	public abstract void setSurface(int position, int focusMode, SurfaceTexture surfaceTexture);
	public abstract boolean setZoom(float zoom);
	public abstract boolean setDevicePosition(int position);
	public abstract float getHorizontalViewAngle();
	public abstract float getMaxZoom();
	public abstract float getMinZoom();
	public abstract Size getSize();
	public abstract float getVerticalViewAngle();
	public abstract boolean isPlaying();
	public abstract void play();
	public abstract void pause();
	public abstract void stop();
	public abstract void takePicture();
	/**
	 * Size is an inner, non-static class, so each instance needs an enclosing VideoSurface, as in
	 * videoSurface.new Size(640, 480).
	 */
	public final class Size
	{
		public int width, height;
		public Size(int width, int height) {
			this.width = width;
			this.height = height;
		}
		public int getHeight() {
			return height;
		}
		public int getWidth() {
			return width;
		}
	}
	
}
