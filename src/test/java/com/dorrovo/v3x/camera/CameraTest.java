/*
 * Runs the engine's AVCapture calls against Robolectric's camera on the engine thread, with two
 * shadows filling gaps. GlDriver answers glGetString with the external image extension, and Device
 * delivers a preset JPEG to the picture callback on the main looper. The first test follows one
 * session from setup through preview size, view angles, zoom and a picture, then a pause and
 * resume that release and reopen the camera. The second test switches between back and front
 * cameras and checks that a camera whose start fails is released.
 */
package com.dorrovo.v3x.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;

import com.dorrovo.ironfist.IronfistActivity;
import com.dorrovo.ironfist.Launch;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowGLES20;

/**
 * The engine's camera calls on Robolectric's camera, from a thread as the engine's GL thread calls
 * (the camera needs no looper; the picture comes on the main looper).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraTest.GlDriver.class, CameraTest.Device.class})
public class CameraTest {

    /** The GL driver's part that Robolectric's GLES20 lacks: the extensions AVCapture checks. */
    @Implements(GLES20.class)
    public static class GlDriver extends ShadowGLES20 {
        /**
         * Every query, whatever the name, gets this single extension string.
         */
        @Implementation
        protected static String glGetString(int name) {
            return "GL_OES_EGL_image_external";
        }
    }

    /** The device's part that Robolectric's camera lacks: a picture's JPEG. */
    @Implements(Camera.class)
    public static class Device extends ShadowCamera {
        /**
         * Static so the test can set the bytes before any shadow instance exists. The JPEG
         * callback receives them.
         */
        static byte[] jpeg;
        /**
         * The real Camera, passed to the callback as the camera that took the picture.
         */
        @RealObject Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
            // Only the JPEG callback ever runs. It is posted to the main looper, so it arrives
            // after takePicture has returned.
            new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(Device.jpeg, camera));
        }
    }

    @Test
    public void captureSessionPictureAndPause() throws Exception {
        // The device: a back camera of 62 by 48 degrees
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // The angles are set as degree strings and read back from AVCapture in radians: 62 degrees
        // is about 1.0821, and 48 is about 0.8378.
        Camera.Parameters device = Camera.open(0).getParameters();
        device.set("horizontal-view-angle", "62");
        device.set("vertical-view-angle", "48");
        // picture is static, so it is cleared to show that this run sets it.
        AVCapture.picture = null;
        Launch.install(true, true);
        ActivityController<IronfistActivity> controller = Launch.start();
        assertEquals(0, (int) Launch.onEngineThread(AVCapture::nativeIsCapturing));

        // Setup returns a nonzero texture id, and a second setup with the same argument returns
        // that same id.
        int texture = Launch.onEngineThread(() -> AVCapture.nativeSetupAndStartCaptureSession(1));
        assertNotEquals(0, texture);
        assertEquals(texture, (int) Launch.onEngineThread(() -> AVCapture.nativeSetupAndStartCaptureSession(1)));
        assertEquals(1, (int) Launch.onEngineThread(AVCapture::nativeIsCapturing));
        assertEquals(device.getPreviewSize().width, (int) Launch.onEngineThread(AVCapture::nativeGetPreviewWidth));
        assertEquals(device.getPreviewSize().height, (int) Launch.onEngineThread(AVCapture::nativeGetPreviewHeight));
        assertEquals(Math.toRadians(62), Launch.onEngineThread(AVCapture::nativeGetHorizontalViewAngle), 1e-6);
        assertEquals(Math.toRadians(48), Launch.onEngineThread(AVCapture::nativeGetVerticalViewAngle), 1e-6);
        // As written: no zoom range (1x to 1x), and a zoom answers 0
        float zoom = Launch.onEngineThread(AVCapture::nativeGetMaxZoom);
        assertEquals(Launch.onEngineThread(AVCapture::nativeGetMinZoom), zoom, 0);
        assertEquals(0, (int) Launch.onEngineThread(() -> AVCapture.nativeSetZoom(zoom)));

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // A 40 by 30 JPEG is handed to Device, so the decoded picture must come back 40 wide and
        // 30 high.
        Device.jpeg = jpeg.toByteArray();
        Launch.onEngineThread(() -> AVCapture.nativeTakePicture(1));
        assertEquals(40, AVCapture.picture.getWidth());
        assertEquals(30, AVCapture.picture.getHeight());

        // The camera field holds the AVCaptureAPIImpl, whose own camera is the open device.
        // Pausing releases it and stops capture; resuming opens a different Camera and capture
        // resumes.
        AVCaptureAPIImpl surface = (AVCaptureAPIImpl) AVCapture.instance.camera;
        Camera opened = surface.camera;
        controller.pause();
        assertTrue(shadowOf(opened).isReleased());
        assertEquals(0, (int) Launch.onEngineThread(AVCapture::nativeIsCapturing));
        controller.resume();
        assertNotSame(opened, surface.camera);
        assertEquals(1, (int) Launch.onEngineThread(AVCapture::nativeIsCapturing));

        Launch.onEngineThread(() -> AVCapture.nativeStopAndTearDownCaptureSession(1));
        assertEquals(0, (int) Launch.onEngineThread(AVCapture::nativeIsCapturing));
    }

    @Test
    public void frontCameraAndFailedOpen() throws Exception {
        // The device: a back camera at index 0, a front one at index 1; positions are 1 back, 2 front
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        Launch.game();
        // Position 2 opens index 1, the front camera. Each nativeSetDevicePosition call returns 1
        // and reopens the matching index.
        Launch.onEngineThread(() -> AVCapture.nativeSetupAndStartCaptureSession(2));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(1, (int) Launch.onEngineThread(() -> AVCapture.nativeSetDevicePosition(1)));
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(1, (int) Launch.onEngineThread(() -> AVCapture.nativeSetDevicePosition(2)));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        Launch.onEngineThread(() -> AVCapture.nativeStopAndTearDownCaptureSession(2));

        // A camera whose start fails after it opened (here: a context that is no activity) is released
        AVCaptureAPIImpl surface = new AVCaptureAPIImpl();
        surface.context = RuntimeEnvironment.getApplication();
        surface.setSurface(1, 0, null);
        // surface.camera still refers to the camera that failed to start, so its shadow can report
        // the release.
        assertTrue(shadowOf(surface.camera).isReleased());
    }
}
