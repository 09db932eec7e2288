package com.dorrovo.v3x.camera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;

import app.platform.video.VideoSurface;

import com.dorrovo.v3x.Logger;

/**
 * Bridges native calls to a VideoSurface. Every static native entry point returns 0 when instance
 * or its camera is null, so a zero result can also mean "no camera".
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AVCapture implements SurfaceTexture.OnFrameAvailableListener, Application.ActivityLifecycleCallbacks
{
	/** Class members */
	public static AVCapture instance;
	
	/** Instance members */
	public VideoSurface			camera;
	public boolean				capturing;
	public SurfaceTexture		surfaceTexture;
	/**
	 * Shared by all instances. updateTexture refills it, and nativeGeTransform hands out this same
	 * array, so callers see later overwrites.
	 */
	public static float[]		transform = new float[16];
	public int					textureId;
	public volatile boolean		frameAvailable;
	public static Bitmap		picture;
	
	public static int createTexture()
	{
		final int[] textureId = new int[1];
		GLES20.glGenTextures(1, textureId, 0);
		// Only selects unit 0. Binding to the external OES target happens in
		// setupAndStartCaptureSession.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		return textureId[0];
	}

	public static void onPictureTaken(Bitmap picture)
	{
		AVCapture.picture = picture;
	}
	
	public static int nativeTextureFromCaptureSession()
	{
		if (AVCapture.instance == null) return 0;
		if (AVCapture.instance.camera == null) return 0;
		// Always returns 0; the texture id is returned only by nativeSetupAndStartCaptureSession.
		AVCapture.instance.updateTexture();
		return 0;
	}
	
	public static int nativeSetupAndStartCaptureSession(int position)
	{
		if (AVCapture.instance == null) return 0;
		if (AVCapture.instance.camera == null) return 0;
		return AVCapture.instance.setupAndStartCaptureSession(position);
	}
	
	public static int nativeTakePicture(int position)
	{
		if (AVCapture.instance == null) return 0;
		if (AVCapture.instance.camera == null) return 0;
		// In AVCaptureAPIImpl, takePicture() takes a picture with the chosen flash mode. The image
		// arrives later through the picture callback, not through this return value.
		AVCapture.instance.camera.takePicture();
		return 0;
	}

	public static int nativeStopAndTearDownCaptureSession(int position)
	{
		if (AVCapture.instance == null) return 0;
		if (AVCapture.instance.camera == null) return 0;
		AVCapture.instance.teardownCaptureSession(position);
		return 0;
	}
	
	public static float nativeGetMinZoom()
	{
		if (instance == null) return 0;
		final VideoSurface camera = instance.camera;
		if (camera == null) return 0;
		return camera.getMinZoom();
	}

	public static float nativeGetMaxZoom()
	{
		if (instance == null) return 0;
		final VideoSurface camera = instance.camera;
		if (camera == null) return 0;
		return camera.getMaxZoom();
	}

	public static int nativeSetZoom(float zoom)
	{
		if (instance == null) return 0;
		final VideoSurface camera = instance.camera;
		if (camera == null) return 0;
		return camera.setZoom(zoom) ? 1 : 0;
	}
	
	public static float nativeGetHorizontalViewAngle()
	{
		if (instance == null) return 0;
		final VideoSurface camera = instance.camera;
		if (camera == null) return 0;
		// getHorizontalViewAngle and getVerticalViewAngle give view angles in degrees; the native
		// side receives radians.
		return (float) Math.toRadians(camera.getHorizontalViewAngle());
	}
	
	public static float nativeGetVerticalViewAngle()
	{
		if (instance == null) return 0;
		final VideoSurface camera = instance.camera;
		if (camera == null) return 0;
		return (float) Math.toRadians(camera.getVerticalViewAngle());
	}
	
	public static int nativeGetPreviewWidth()
	{
		if (instance == null) return 0;
		final VideoSurface camera = instance.camera;
		if (camera == null) return 0;
		return camera.getSize().getWidth();
	}
	
	public static int nativeGetPreviewHeight()
	{
		if (instance == null) return 0;
		final VideoSurface camera = instance.camera;
		if (camera == null) return 0;
		return camera.getSize().getHeight();
	}
	
	public static int nativeSetDevicePosition(int position)
	{
		if (instance == null) return 0;
		final VideoSurface camera = instance.camera;
		if (camera == null) return 0;
		return camera.setDevicePosition(position)? 1 : 0;
	}
	
	public static int nativeIsCapturing()
	{
		if (instance == null) return 0;
		final VideoSurface camera = instance.camera;
		if (camera == null) return 0;
		return camera.isPlaying() ? 1 : 0;
	}

	public static float[] nativeGeTransform()
	{
		return transform;
	}

	/** constructor */
	public AVCapture()
	{
	}

	public int setupAndStartCaptureSession(int position)
	{
		// A repeated call while capturing returns the existing texture instead of creating a
		// second one.
		if (capturing) return textureId;
		Logger.v("AVCapture", "setupAndStartCaptureSession");
		capturing = true;

		textureId = createTexture();
        String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS); 
        Logger.i("AVCapture", "GL extensions: "+extensions);
        // Only logged; setup continues without the extension.
        if (!extensions.contains("OES_EGL_image_external")) Logger.e("AVCapture", "Unsupported!"); 

		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
		GLES20.glEnable(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);

		// create texture and set it for camera preview 
		surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
		// In AVCaptureAPIImpl, position and 0 become cameraPosition and focusMode, so this opens the
		// camera at that position (2 front, any other back) with infinity focus where supported.
		camera.setSurface(position, 0, surfaceTexture);
		return textureId;
	}

	public void teardownCaptureSession(int position)
	{
		if (!capturing) return;
		capturing = false;
		// The camera is stopped before the texture it renders into is deleted.
		camera.stop();
		
		// delete texture
        final int[] textureToDelete = new int[1];
        textureToDelete[0] = textureId;
        GLES20.glDeleteTextures(1, textureToDelete, 0);
        textureId = 0;
        
        // Released, and with this null, updateTexture does nothing until the next setup.
        surfaceTexture.release();
        surfaceTexture = null;
	}
    
	public void updateTexture()
	{
        // frameAvailable is set by onFrameAvailable. Consuming it here limits updateTexImage to
        // one call per signalled frame, on the thread holding the GL context. It is cleared before
        // the update, so a frame signalled during it is kept, and a failed frame is skipped, not
        // retried.
        if (surfaceTexture != null && frameAvailable) {
	        frameAvailable = false;
	        try
	        {
	        	surfaceTexture.updateTexImage();
	        	surfaceTexture.getTransformMatrix(transform);
			} catch (Throwable e)
			{
				e.printStackTrace();
			}        
		}
	}
    
	@Override
	public void onActivityPaused(Activity activity)
	{
		if (capturing && camera != null)
		{
			try
			{
				// In AVCaptureAPIImpl, play() closes the camera, so pausing the activity releases
				// the device.
				camera.play();
			} catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onActivityResumed(Activity activity)
	{
		if (capturing && camera != null)
		{
			try
			{
				// In AVCaptureAPIImpl, pause() reopens the camera.
				camera.pause();
			} catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
	@Override
	public void onActivityDestroyed(Activity activity) {}
	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
	@Override
	public void onActivityStarted(Activity activity) {}
	@Override
	public void onActivityStopped(Activity activity) {}

	@Override
	public void onFrameAvailable(SurfaceTexture st)
	{
		Logger.v("AVCapture", "onFrameAvailable");
        frameAvailable = true;
	}
}
