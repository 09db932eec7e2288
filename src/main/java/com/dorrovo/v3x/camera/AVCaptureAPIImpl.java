/*
 * Runs a Camera1 device as the preview source for a SurfaceTexture handed in from outside.
 * setSurface stores the position, focus mode and texture. openCamera then finds a camera facing
 * that way, picks a preview size from the display size and sensor orientation, applies picture,
 * focus, antibanding, zoom and stabilization settings, and starts the preview into the texture.
 * deviceState moves from CLOSED through OPENING to OPENED and back through CLOSING; the getters
 * report live camera values only while OPENED. context must hold an Activity, because openCamera
 * reads the display through getActivity.
 */
package com.dorrovo.v3x.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.view.Display;
import android.view.Surface;

import app.platform.video.VideoSurface;

import com.dorrovo.v3x.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Camera1-backed VideoSurface. play and pause are mapped to camera actions by their code, not by
 * their names: play closes the camera and pause opens it.
 */
@SuppressLint("deprecated,unused")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AVCaptureAPIImpl extends VideoSurface
{
///////////////////////////////////////////////////////////////
//  VideoSurface methods
///////////////////////////////////////////////////////////////
	@Override
	public float getHorizontalViewAngle()
	{
		// The camera's parameters are fetched again on each call; before a successful open or
		// after a close, the fixed value below is returned instead of zero.
		if (camera != null && deviceState == EDEVICE_STATE_OPENED) return camera.getParameters().getHorizontalViewAngle();
		else return 59.63f;
	}

	@Override
	public Size getSize()
	{
		// Set only at the end of a successful openCamera, so this is null until the first open and
		// keeps the last size after a close.
		return previewSize;
	}

	@Override
	public float getVerticalViewAngle()
	{
		if (camera != null && deviceState == EDEVICE_STATE_OPENED) return camera.getParameters().getVerticalViewAngle();
		else return 59.63f;
	}

	@Override
	public boolean isPlaying()
	{
		// False during OPENING and CLOSING as well as CLOSED, so a half-finished open never
		// reports as capturing.
		return camera != null && deviceState == EDEVICE_STATE_OPENED;
	}

	@Override
	public void play()
	{
		// play closes and pause opens, both under this lock. stop and setDevicePosition call
		// closeCamera without it.
		synchronized(this)
		{
			closeCamera();
		}
	}

	@Override
	public void pause()
	{
		synchronized(this)
		{
			openCamera();
		}
	}

	@Override
	public void stop()
	{
		Logger.v(TAG, "stopPreview");
		// cameraPosition, focusMode and previewTexture are kept, so a later pause reopens with the
		// same settings.
		closeCamera();
	}

	@Override
	public void takePicture()
	{
		// flashMode 0, 1 and 2 map to off, on and auto; any other value returns without taking a
		// picture.
		if (deviceState != EDEVICE_STATE_OPENED) return;
		String mode;
		switch (flashMode) {
			case 0:
				mode = Camera.Parameters.FLASH_MODE_OFF;
				break;
			case 1:
				mode = Camera.Parameters.FLASH_MODE_ON;
				break;
			case 2:
				mode = Camera.Parameters.FLASH_MODE_AUTO;
				break;
			default:
				return;
		}

		Camera.Parameters params = camera.getParameters();

		List<String> flashModes = params.getSupportedFlashModes();
		// If the device lists no flash modes, or not the requested one, the current flash mode
		// stays and the picture is still taken.
		if (flashModes != null)
			for (String flashMode : flashModes) {
				if (mode.equals(flashMode)) params.setFlashMode(flashMode);
			}

		camera.setParameters(params);
		// Only the JPEG callback is passed, with no shutter, raw or postview callback; the image
		// reaches pictureCallback asynchronously.
		camera.takePicture(null, null, null, pictureCallback);
	}

	@Override
	public boolean setZoom(float value)
	{
        // Zoom always reports failure; with getMinZoom and getMaxZoom both 1.0, callers see a
        // fixed range.
        return false;
	}

	@Override
	public boolean setDevicePosition(int value)
	{
		Logger.v(TAG, "setDevicePosition " + value);
		closeCamera();
		// A value of 1 picks the back camera and anything else the front, as the position that
		// openCamera reads (2 means front, anything else back). The return is true only when the
		// camera facing that way opened.
		cameraPosition = (value == 1) ? 1 : 2;
		openCamera();
		return isPlaying();
	}

	@Override
	public float getMaxZoom()
	{
        return 1.0f;
	}

	@Override
	public float getMinZoom()
	{
        return 1.0f;
	}

///////////////////////////////////////////////////////////////
//	public
///////////////////////////////////////////////////////////////
	@Override
	public void setSurface(int position, int focusMode, SurfaceTexture surfaceTexture)
	{
		Logger.v(TAG, "startPreview");
		// In openCamera, position 2 selects the front camera and any other value the back; focus
		// modes 0, 1 and 2 select infinity, auto and continuous video when supported, and other
		// values keep the camera default.
		this.cameraPosition = position;
		this.focusMode = focusMode;
		this.previewTexture = surfaceTexture;
		// If the camera is already OPENING or OPENED, openCamera returns at once and these values
		// take effect only after a close and reopen.
		openCamera();

	}

	/**
	 * The constants to indicate the state of this device.
	 */
	private static final int EDEVICE_STATE_CLOSED = 0;
	private static final int EDEVICE_STATE_OPENING = 1;
	private static final int EDEVICE_STATE_OPENED = 2;
	/**
	 * openCamera proceeds from CLOSING, but closeCamera returns on it.
	 */
	private static final int EDEVICE_STATE_CLOSING = 100;

	/** Instance members */

	// Surface members
	public Context					context;
	public Camera					camera;
	/**
	 * Holds one of the EDEVICE_STATE constants; in this class it changes only through
	 * setDeviceState, so each transition is logged.
	 */
	public int						deviceState;
	public Camera.PictureCallback	pictureCallback;
	
	public Size						previewSize;
	public SurfaceTexture			previewTexture;
	public int						flashMode;
	public int						focusMode;
	public int						cameraPosition;

	/** Class members */
	private static final String TAG = "AVCaptureImpl";
    
    /**
     * The area is computed in long so large sizes cannot overflow int; signum turns the difference
     * into -1, 0 or 1.
     */
    static class AreaComparator implements Comparator<Camera.Size> {
        public int compare(final Camera.Size left, final Camera.Size right) {
            return Long.signum((long) left.width * left.height - (long) right.width * right.height);
        }
    }
	/**
	 * Example: with choices 1920x1080, 1280x720 and 640x480, aspect ratio 1920x1080, minimum
	 * 1280x720 and maximum 1920x1080, 640x480 fails the ratio, both others are big enough, and the
	 * smaller area, 1280x720, is returned.
	 */
	public static Camera.Size chooseOptimalSize(final List<Camera.Size> choices, final int desiredMinWidth,
            final int desiredMinHeight, final int maxWidth, final int maxHeight, final Camera.Size aspectRatio) {

	    // Collect the supported resolutions that are at least as big as the preview Surface
	    final List<Camera.Size> bigEnough = new ArrayList<Camera.Size>();
	    // Collect the supported resolutions that are smaller than the preview Surface
	    final List<Camera.Size> notBigEnough = new ArrayList<Camera.Size>();
	    final int w = aspectRatio.width;
	    final int h = aspectRatio.height;
	    for (final Camera.Size option : choices) {
	        // The ratio test uses integer division, so truncation counts: against 1920x1080,
	        // 1366x768 passes, since 1366*1080/1920 truncates to 768.
	        if (option.width <= maxWidth && option.height <= maxHeight && option.height == option.width * h / w) {
	            if (option.width >= desiredMinWidth && option.height >= desiredMinHeight) {
	                bigEnough.add(option);
	            } else {
	                notBigEnough.add(option);
	            }
	        }
	    }

	    // Pick the smallest of those big enough. If there is no one big enough, pick the largest of those not big enough
	    if (bigEnough.size() > 0) return Collections.min(bigEnough, new AreaComparator());
	    else if (notBigEnough.size() > 0) return Collections.max(notBigEnough, new AreaComparator());
	    else return choices.get(0);
	}

	public final void setDeviceState(final int value)
	{
		Logger.v(TAG, "setDeviceState "+this.deviceState +" -> "+value);
		this.deviceState = value;
	}

	public final int findBackCamera()
	{
		int cameraCount = 0;
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		cameraCount = Camera.getNumberOfCameras();
		for (int camIdx = 0; camIdx < cameraCount; camIdx++)
		{
			Camera.getCameraInfo(camIdx, cameraInfo);
			// Returns the lowest index facing that way, or -1 when there is none; one CameraInfo
			// is reused for each query.
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) return camIdx;
		}
		return -1;
	}

	public final int findFrontCamera()
	{
		int cameraCount = 0;
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		cameraCount = Camera.getNumberOfCameras();
		for (int camIdx = 0; camIdx < cameraCount; camIdx++)
		{
			Camera.getCameraInfo(camIdx, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) return camIdx;
		}
		return -1;
	}

    public Activity getActivity() {
        // A context that is not an Activity throws ClassCastException here, which openCamera
        // catches, leaving the state CLOSED.
        return (Activity) context;
    }
	

	public final void openCamera()
	{
		// Blocks a second open while one is in progress or done; from CLOSED or CLOSING it
		// proceeds.
		if (deviceState == EDEVICE_STATE_OPENING || deviceState == EDEVICE_STATE_OPENED) return;
		Logger.v(TAG, "openCamera");
		setDeviceState(EDEVICE_STATE_OPENING);

		try
		{
			int cameraId = -1;
			if (cameraPosition == 2) cameraId = findFrontCamera();
			else cameraId = findBackCamera();
			// With no camera facing the requested way, the state returns to CLOSED without an
			// exception, and isPlaying stays false.
			if (cameraId == -1)
			{
				setDeviceState(EDEVICE_STATE_CLOSED);
				return;
			}

			camera = Camera.open(cameraId);
    		Camera.Parameters params = camera.getParameters();
			params.setPictureFormat(ImageFormat.JPEG);
			params.setJpegQuality(100);

    		Camera.CameraInfo info = new Camera.CameraInfo();
    		Camera.getCameraInfo(cameraId, info);
    		int displayRotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
    		int cameraOrientation = info.orientation;

    		//check portrait/landscape camera
    		Display display = getActivity().getWindowManager().getDefaultDisplay();
    		Point displaySize = new Point(display.getWidth(), display.getHeight());
    		boolean swappedDimensions = false;
    		// The dimensions are swapped when the sensor is perpendicular to the display, for
    		// example ROTATION_0 with sensor orientation 90 or 270.
    		switch (displayRotation) {
			case Surface.ROTATION_0:
			case Surface.ROTATION_180:
				if (cameraOrientation == 90 || cameraOrientation == 270)
				{
        			swappedDimensions = true;
        		}
				break;
			case Surface.ROTATION_90:
			case Surface.ROTATION_270:
				if (cameraOrientation == 0 || cameraOrientation == 180)
				{
        			swappedDimensions = true;
        		}
				break;
				default: Logger.v(TAG, "Display rotation is invalid: " + displayRotation);
			}

			// Find out if we need to swap dimension to get the preview size relative to sensor coordinate
			int minWidth = displaySize.x;
			int minHeight = displaySize.y;
			int width = displaySize.x;
			int height = displaySize.y;
	        // Example: a 1080x2340 display, once swapped, gives a minimum of 2340x1080 and a
	        // maximum of 1920x1080 after the clamp below, so no size is big enough and
	        // chooseOptimalSize takes the largest matching size under the cap.
	        if (swappedDimensions) {
	        	width    = displaySize.y;
	        	height   = displaySize.x;
	            minWidth = displaySize.y;
	            minHeight = displaySize.x;
	        }
			// Only the upper bounds are capped; the minimums stay at the full display size.
			if (width > 1920) width = 1920;
			if (height > 1080) height = 1080;

    		// Preview
			List<Camera.Size> previewSizes = camera.getParameters().getSupportedPreviewSizes();
			String previewSizesText = "{";
			for (int n=0; n<previewSizes.size(); n++) previewSizesText += previewSizes.get(n).width +"x"+ previewSizes.get(n).height +", ";
			previewSizesText += "}";
    		// The largest supported size sets the required aspect ratio, so only preview sizes
    		// with that shape can be chosen.
    		Camera.Size aspectRatio = Collections.max(previewSizes, new AreaComparator());

			Logger.v(TAG, "chooseOptimalSize() for landscape:"+swappedDimensions+": "+previewSizesText);
			Camera.Size previewSize = chooseOptimalSize(previewSizes, minWidth, minHeight, width, height, aspectRatio);
           
			Logger.v(TAG, "maxPreview size: " + minWidth + "x" + minHeight);
			Logger.v(TAG, "Preview size: " + previewSize.width +"x"+previewSize.height);

			params.setPreviewSize(previewSize.width, previewSize.height);

    		// Focus
			List<String> focusModes = params.getSupportedFocusModes();
			String focusModesText = "{";
			for (int n=0; n<focusModes.size(); n++) focusModesText += focusModes.get(n) +", ";
			focusModesText += "}";
			Logger.v(TAG, "focusMode(" + focusMode +") :"+ focusModesText);

			switch (focusMode)
			{
			case 0: if (focusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) params.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY); break;
			case 1: if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO); break;
			case 2: if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO); break;
			}
			params.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);
            if (params.isZoomSupported()) params.setZoom(0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && params.isVideoStabilizationSupported()) params.setVideoStabilization(true);

			// A rejected parameter set is only logged; the preview still starts, and the size in
			// use is read back below.
			try
			{
				camera.setParameters(params);
			} catch (Throwable e)
			{
				e.printStackTrace();
			}
			camera.setPreviewTexture(previewTexture);
			camera.startPreview();
			// The size is read back from the running camera rather than taken from the choice
			// above, so getSize matches what the preview actually delivers.
			params = camera.getParameters();
			Camera.Size realPreviewSize = params.getPreviewSize();
			this.previewSize = new Size(realPreviewSize.width, realPreviewSize.height);
			// OPENED only after the preview has started. Any exception earlier leaves the state
			// CLOSED, with an opened camera released.
			setDeviceState(EDEVICE_STATE_OPENED);
		}
		catch (IOException ioException)
		{
			// Both handlers release a camera opened in this call and return the state to CLOSED,
			// so a later openCamera can retry.
			if (camera != null) camera.release();
			setDeviceState(EDEVICE_STATE_CLOSED);
			Logger.v(TAG, "setPreviewTexture failed");
		}
        catch (Throwable e)
        {
			if (camera != null) camera.release();
			setDeviceState(EDEVICE_STATE_CLOSED);
			Logger.v(TAG, e.getMessage());
        }
	}
	
	public final void closeCamera()
	{
		// Proceeds from OPENING or OPENED; stopPreview comes before release, and clearing camera
		// makes isPlaying false.
		if (deviceState == EDEVICE_STATE_CLOSING || deviceState == EDEVICE_STATE_CLOSED) return;
		setDeviceState(EDEVICE_STATE_CLOSING);
		Logger.v(TAG, "closeCamera");
		if (camera != null)
		{
			camera.stopPreview();
			camera.release();
			camera = null;
			setDeviceState(EDEVICE_STATE_CLOSED);
		}
	}
}
