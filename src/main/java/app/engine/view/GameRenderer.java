/*
 * Subclasses GLRenderer so that each frame callback first asks the inherited advanceFrame whether
 * a frame is due. Only when it says yes does the listener draw, and it is passed the inherited
 * frameIndex.
 */
package app.engine.view;

import app.bridge.GLRenderer;

import com.dorrovo.v3x.GLESSurfaceView;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws one engine frame per call once the surface is ready, through the frame listener.
 */
public class GameRenderer extends GLRenderer {

    public final GLESSurfaceView.FrameListener listener;

    public GameRenderer(GLESSurfaceView.FrameListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        if (advanceFrame(gl10)) {
            listener.drawFrame(frameIndex);
        }
    }
}
