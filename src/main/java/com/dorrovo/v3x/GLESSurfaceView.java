/*
 * Implements the engine's GLES 2 view. The newest instance is published statically for the
 * renderer and touch code. Pause and resume first run GLSurfaceView's own handling, then queue a
 * task on the GL thread. Context preservation on pause is requested unless an earlier loss set
 * preserveContextFailed.
 */
package com.dorrovo.v3x;

import android.content.Context;
import android.opengl.GLSurfaceView;

import app.bridge.SurfacePauseTask;
import app.bridge.SurfaceResumeTask;
import app.platform.video.VideoSurface;

/**
 * The engine's GL view. Only one exists at a time; instance is the one the renderer and the touch
 * handler work with.
 */
public class GLESSurfaceView extends GLSurfaceView {

    /**
     * Receives every frame that the renderer draws, with its index.
     */
    public interface FrameListener {
        /**
         * frame is the renderer's frame index at the time of drawing.
         */
        void drawFrame(int frame);
    }

    public static GLESSurfaceView instance;
    /**
     * Set once the driver has lost a context that it claimed to preserve; never asked again then.
     */
    public static boolean preserveContextFailed;

    public boolean preserveContext;
    public VideoSurface videoSurface;

    public GLESSurfaceView(Context context) {
        super(context);
        // The most recently constructed view replaces any earlier one as instance.
        instance = this;
        // This must precede setRenderer, which subclasses call after this constructor.
        setEGLContextClientVersion(2);
        setPreserveEGLContextOnPause(!preserveContextFailed);
    }

    /**
     * The engine's pending notice: 0 none, 1 please wait, 2 installing.
     */
    public int getAppNotification() {
        return AppActivity.native_hasAppNotifications();
    }

    @Override
    public void onPause() {
        super.onPause();
        // queueEvent runs the task on the GL thread, after GLSurfaceView has paused.
        queueEvent(new SurfacePauseTask(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The resume task is queued only after GLSurfaceView has restarted its thread.
        queueEvent(new SurfaceResumeTask(this));
    }
}
