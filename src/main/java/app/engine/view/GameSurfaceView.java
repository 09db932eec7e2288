/*
 * Creates the engine's GL view, wiring its renderer and touch handling to the running AppActivity.
 * AppActivity.instance must already be set when this is constructed.
 */
package app.engine.view;

import android.content.Context;

import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.GLESSurfaceView;

/**
 * The game's view: draws through GameRenderer for the running activity and hands it the touches.
 */
public class GameSurfaceView extends GLESSurfaceView {

    public final GameRenderer renderer;

    public GameSurfaceView(Context context) {
        super(context);
        // The cast requires the activity to implement FrameListener; otherwise construction throws
        // ClassCastException.
        renderer = new GameRenderer((GLESSurfaceView.FrameListener) AppActivity.instance);
        // The super constructor has already chosen GLES 2, which must happen before setRenderer.
        setRenderer(renderer);
        setOnTouchListener(AppActivity.instance);
    }
}
