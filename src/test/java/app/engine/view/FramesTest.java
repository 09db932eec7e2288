/*
 * Tests the game's view and its renderer by driving them directly. Touch events go to the view,
 * and the renderer's surface and frame callbacks are called by the test, which plays the GL
 * thread. The activity's drawFrame is called with chosen frame numbers to check orientation,
 * immersive flags, notices and sensor delivery. The engine's answers come from native-lib system
 * properties, and its received calls are read back through Launch.engine. Every test starts from
 * Launch.game or Launch.install, which clears the engine log, so the log indexes count from that
 * point.
 */
package app.engine.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;

import app.platform.video.VideoSurface;

import com.dorrovo.ironfist.IronfistActivity;
import com.dorrovo.ironfist.Launch;
import com.dorrovo.v3x.GLESSurfaceView;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/**
 * The game's view and its frame loop: the GL thread is played by the test, which calls the
 * renderer with a GL10 that answers the GL strings.
 */
@RunWith(RobolectricTestRunner.class)
public class FramesTest {

    /**
     * System properties outlive a test in the shared JVM, so any answer set here would leak into
     * the next test's frames.
     */
    @After
    public void clearAnswers() {
        System.clearProperty("native-lib.getRequestedOrientation");
        System.clearProperty("native-lib.native_onEnterFullscreen");
        System.clearProperty("native-lib.native_hasAppNotifications");
    }

    /**
     * Builds a GL10 whose glGetString(GL_VERSION) returns the given version and any other
     * glGetString returns "Test renderer"; every other method returns null. A null answer for a
     * primitive return type throws NullPointerException, so only glGetString and void methods may
     * be called on it.
     */
    static GL10 gl(final String version) {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> method.getName().equals("glGetString")
                        ? ((Integer) args[0] == GL10.GL_VERSION ? version : "Test renderer") : null);
    }

    @Test
    public void startShowsTheGameViewThatTakesEveryPointer() throws Exception {
        IronfistActivity game = Launch.game();
        assertSame(GLESSurfaceView.instance, game.glView);
        assertSame(game.getApplication(), game.glView.getContext());

        MotionEvent.PointerProperties[] pointers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pointers[0].id = 0;
        pointers[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 10;
        coords[1].x = 20;
        coords[1].y = 30;
        // Two pointers in one ACTION_MOVE at event time 77; each engine call reads (id, x, y,
        // action, time), so pointer 0 gives (0, 10, 0, 2, 77), where 2 is the value of
        // ACTION_MOVE.
        game.glView.dispatchTouchEvent(MotionEvent.obtain(0, 77, MotionEvent.ACTION_MOVE, 2, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));

        List<String> touches = Launch.engine("native_onTouchEvent");
        assertEquals("native_onTouchEvent(0, 10, 0, 2, 77)", touches.get(0));
        assertEquals("native_onTouchEvent(1, 20, 30, 2, 77)", touches.get(1));

        // The second finger lifted: only it ends, the first moves on
        game.glView.dispatchTouchEvent(MotionEvent.obtain(0, 78, MotionEvent.ACTION_POINTER_UP
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        // The log holds every call since the last clear, so the second event's calls are entries 2
        // and 3. ACTION_POINTER_UP (6) with index 1 shifted by ACTION_POINTER_INDEX_SHIFT gives
        // the masked action 6 for pointer 1 only, while pointer 0 is reported as a move (2).
        touches = Launch.engine("native_onTouchEvent");
        assertEquals("native_onTouchEvent(0, 10, 0, 2, 78)", touches.get(2));
        assertEquals("native_onTouchEvent(1, 20, 30, 6, 78)", touches.get(3));
    }

    @Test
    public void rendererReportsTheSurfaceAndDrawsEachFrame() throws Exception {
        IronfistActivity game = Launch.game();
        GameRenderer renderer = ((GameSurfaceView) game.glView).renderer;
        // Resets the shared flag so that the first onSurfaceCreated below counts as a first
        // creation.
        GLESSurfaceView.preserveContextFailed = false;
        int size = game.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        renderer.onSurfaceCreated(gl("OpenGL ES 3.2 build 1"), null);
        // The code packs the screen-size class into bits 8 and up, the GL major version into bits
        // 16 and up, and sets bit 0 on the first creation. With size 2 and version 3.2 it is 512 |
        // 1 | 196608 = 197121.
        assertEquals("native_onSurfaceCreated(" + ((size << 8) | 1 | (3 << 16)) + ")", Launch.engine("native_onSurfaceCreated").get(0));
        // Created again: the preserved context was lost, so it is not asked for any more
        renderer.onSurfaceCreated(gl("OpenGL ES 2.0"), null);
        // On the second creation bit 0 is clear: with size 2 and ES 2.0 the value is 512 | 131072
        // = 131584.
        assertEquals("native_onSurfaceCreated(" + ((size << 8) | (2 << 16)) + ")", Launch.engine("native_onSurfaceCreated").get(1));
        assertTrue(GLESSurfaceView.preserveContextFailed);

        // Before onSurfaceChanged has reported a size, a draw reaches no native_onDrawFrame.
        renderer.onDrawFrame(null);
        assertTrue(Launch.engine("native_onDrawFrame").isEmpty());

        renderer.onSurfaceChanged(null, 800, 480);
        assertEquals(1, Launch.engine("native_onDisplayGeometryChanged").size());
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
        assertEquals(2, Launch.engine("native_onDrawFrame").size());
        // Two draws reach the engine twice, yet frameIndex reads 1, one below the call count.
        assertEquals(1, renderer.frameIndex);
    }

    @Test
    public void requestedOrientationIsAppliedWhenItChanges() throws Exception {
        IronfistActivity game = Launch.game();
        // The property supplies the engine's orientation answer for the next drawn frame: 1 gives
        // portrait here, and 0 later gives sensor.
        System.setProperty("native-lib.getRequestedOrientation", "1");
        game.drawFrame(1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());

        RuntimeEnvironment.setQualifiers("+land");
        // With -1 and the +land qualifier, the activity ends up landscape.
        System.setProperty("native-lib.getRequestedOrientation", "-1");
        game.drawFrame(2);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());

        System.setProperty("native-lib.getRequestedOrientation", "0");
        game.drawFrame(3);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, game.getRequestedOrientation());

        // Unchanged: a rotation by the user stays
        game.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // The engine still answers 0, as in frame 3, so the orientation that was set by hand above
        // is kept.
        game.drawFrame(4);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
    }

    @Test
    public void everySixtiethFrameHidesTheButtonsAndShowsThePendingNotice() throws Exception {
        IronfistActivity game = Launch.game();
        System.setProperty("native-lib.native_onEnterFullscreen", "1");
        System.setProperty("native-lib.native_hasAppNotifications", "2");
        // The buttons start visible, so any hiding that follows comes from the frame check.
        game.glView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        // Clears earlier dialogs so that getLatestDialog below can only return one shown by these
        // frames.
        ShadowDialog.reset();

        // Frame 59 is not a multiple of 60, so neither the fullscreen call nor the notice runs;
        // idle flushes whatever the frame posted to the main looper.
        game.drawFrame(59);
        Launch.idle();
        assertTrue(Launch.engine("native_onEnterFullscreen").isEmpty());
        assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, game.glView.getSystemUiVisibility());

        // At frame 60 the fullscreen answer 1 hides the navigation bar, and the notifications
        // answer 2 brings up the installing progress dialog.
        game.drawFrame(60);
        Launch.idle();
        assertNotEquals(0, game.glView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(game.getString(com.dorrovo.ironfist.R.string.text_installing), shadowOf(progress).getMessage().toString());

        System.setProperty("native-lib.native_hasAppNotifications", "0");
        // At frame 120 the notifications answer is 0, so the dialog that was shown is dismissed.
        game.drawFrame(120);
        Launch.idle();
        assertFalse(progress.isShowing());
    }

    @Test
    public void sensorValuesGoWithTheNextFrameWhileResumed() throws Exception {
        Launch.install(true, true);
        ActivityController<IronfistActivity> controller = Launch.start();
        IronfistActivity game = controller.get();
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(gyroscope);
        // The sensors were added after the activity started, so a pause and resume is needed for
        // the activity to register listeners for them.
        controller.pause().resume();
        Launch.idle();

        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {1, 2, 3}).setTimestamp(1).build());
        game.drawFrame(1);
        game.drawFrame(2);
        // Two frames but one call: a value is sent with the next frame only, not repeated on later
        // frames.
        assertEquals(1, Launch.engine("native_onAccelerometerValues").size());
        assertTrue(Launch.engine("native_onAccelerometerValues").get(0).endsWith(", 1, 2, 3)"));

        // The gyroscope's time step, from its first event and after a day's uptime
        long day = 86_400_000_000_000L;
        // Timestamps are nanoseconds; the second event is 5,000,000 ns after the first, so the
        // reported step is 0.005 s, while the first event has no earlier one and reports 0.
        for (long timestamp : new long[] {day, day + 5_000_000}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(gyroscope).setValues(new float[] {1, 2, 3}).setTimestamp(timestamp).build());
            game.drawFrame(3);
        }
        List<String> gyro = Launch.engine("native_onGyroscopeValues");
        assertTrue(gyro.get(0).endsWith(", 1, 2, 3, 0)"));
        assertTrue(gyro.get(1).endsWith(", 1, 2, 3, 0.005)"));

        controller.pause();
        // Pausing unregisters the sensor listener, so events stop reaching the engine while the
        // game is not resumed.
        assertFalse(shadowOf(sensors).hasListener(game.sensorApi.listener));
    }

    @Test
    public void pauseAndResumeReachTheVideoSurfaceOnTheGlThread() throws Exception {
        // Uses Launch.start rather than game() so that the controller is available for pause and
        // resume.
        Launch.install(true, true);
        ActivityController<IronfistActivity> controller = Launch.start();
        final CountDownLatch paused = new CountDownLatch(1);
        final CountDownLatch resumed = new CountDownLatch(1);
        // The video surface is replaced after start; only play and pause matter, and they count
        // down latches because they run on the GL thread, not the test's.
        controller.get().glView.videoSurface = new VideoSurface() {
            public float getMaxZoom() { return 1; }
            public float getHorizontalViewAngle() { return 1; }
            public void setSurface(int r, int t, SurfaceTexture surfaceTexture) { }
            public boolean setZoom(float zoom) { return false; }
            public boolean setDevicePosition(int position) { return false; }
            public float getMinZoom() { return 1; }
            public Size getSize() { return null; }
            public float getVerticalViewAngle() { return 1; }
            public boolean isPlaying() { return false; }
            public void play() { resumed.countDown(); }
            public void pause() { paused.countDown(); }
            public void stop() { }
            public void takePicture() { }
        };

        controller.pause();
        // Waits up to 5 s for the GL thread to reach pause; a timeout returns false and fails the
        // test.
        assertTrue(paused.await(5, TimeUnit.SECONDS));
        assertEquals(1, Launch.engine("native_onPause").size());
        controller.resume();
        assertTrue(resumed.await(5, TimeUnit.SECONDS));
    }
}
