/*
 * Base GLSurfaceView renderer that refuses to draw until a surface size is known and calls
 * enableS3D on GLESSurfaceView.singleton after a frame-count warm-up. onSurfaceCreated decides
 * whether the EGL context may be preserved across pause, and marks a renderer globally once
 * preservation has been reported and then failed. onSurfaceChanged resets the frame counters, and
 * canDrawFrame counts frames and triggers the delayed enableS3D call.
 */
package com.dorrovo.v3x;

import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

//------------------------------------------------------------------------------------------------
public abstract class GLESRenderer implements GLSurfaceView.Renderer {

    private static final String TAG = "GLSurfaceView";

    //--------------------------------------------------------------------------------------------
    public GLESRenderer() {
        super();
    }

    //----------------------------------------------------------------------
    public int          mFrame;
    public boolean      mValid;
    private int         mFrameCount;
    private int         mFrameWarm;

    /**
     * Returns false until onSurfaceChanged sets mValid; otherwise counts a warm-up frame, calls
     * enableS3D when the count reaches mFrameCount, and advances mFrame from -1 so the first drawn
     * frame is 0.
     */
    public Boolean canDrawFrame(GL10 gl) {
        if (!mValid)
            return false;

        mFrameWarm++;
        if (mFrameWarm == mFrameCount)
            GLESSurfaceView.singleton.enableS3D(GLESSurfaceView.singleton.allowStereo());

        mFrame++;
        return true;
    }

    //-----------------------------------------------------------------------
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // On the first surface change enableS3D runs immediately and again on the first drawn
        // frame, since mFrameCount becomes 1; every later change waits until the 15th drawn frame.
        mFrame = -1;
        mValid = true;
        mFrameWarm = 0;
        if (mFrameCount == 0) {
            GLESSurfaceView.singleton.enableS3D(GLESSurfaceView.singleton.allowStereo());
            mFrameCount = 1;
        } else
            mFrameCount = 15;
    }

    //-----------------------------------------------------------------------
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mFrame = -1;

        String renderer = gl.glGetString(GL10.GL_RENDERER);
        // If the flag is still set when a surface is created, the context was recreated despite
        // the preserve request, so the static flag disables preservation for all later creations
        // too.
        if (GLESSurfaceView.singleton.mPreserveGLContext) {
            // We keep the GL state on the Activity.onPause, but it was lying!
            GLESSurfaceView.mRendererIsLyingAboutPreserving = true;
            GLESSurfaceView.singleton.mPreserveGLContext = false;
            Log.w(TAG, renderer + ": PreserveEGLContextOnPause failed!");
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || GLESSurfaceView.mRendererIsLyingAboutPreserving) {
            // Older APIs and renderers who lied before won't have a right value
            GLESSurfaceView.singleton.mPreserveGLContext = false;
        } else
            GLESSurfaceView.singleton.mPreserveGLContext = GLESSurfaceView.singleton.getPreserveEGLContextOnPause();

        Log.w(TAG, renderer + ": PreserveEGLContextOnPause: " + GLESSurfaceView.singleton.mPreserveGLContext);
    }
}
