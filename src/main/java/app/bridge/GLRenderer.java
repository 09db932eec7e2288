/*
 * Base OpenGL renderer that reports surface lifecycle events to native code. On creation it reads
 * a renderer setting from an asset, records the GL strings, decides whether the EGL context is
 * kept across pauses and sends a packed flag word. On size changes it sends rotation, size and
 * density. frameIndex is reset to -1 on both events and counts frames once advanceFrame sees the
 * surface ready.
 */
package app.bridge;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.GLESSurfaceView;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GLRenderer implements GLSurfaceView.Renderer {

	/**
	 * Counts onSurfaceCreated calls; a value above 1 means the GL context was rebuilt.
	 */
	public int createCount;
	public int frameIndex;
	public boolean surfaceReady;

	public String rendererType = "GL3";
	/**
	 * Parses glVersion, which readGlStrings must have set: "OpenGL ES 3.2 ..." splits to "3.2" and
	 * gives 3. Before KitKat, for a renderer setting other than GL3, or when the string has too
	 * few parts, it returns 2.
	 */
	public int glMajorVersion() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && rendererType.equals("GL3")) {
			String[] versionSplit = glVersion.split(" ");
			if (versionSplit.length >= 3) {
				String[] versionNumber = versionSplit[2].split("\\.");
				if (versionNumber.length >= 2) {
					int major = Integer.parseInt(versionNumber[0]);
					versionNumber[1] = versionNumber[1].replaceAll("([^0-9].+)", "");
					return major;
				}
			}
		}
		return 2;
	}

	/**
	 * True on Lollipop and later when the device declares either the television or the leanback
	 * feature; earlier versions report false.
	 */
	public boolean isTelevision(AppActivity context)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			PackageManager manager = context.getPackageManager();
			if (manager.hasSystemFeature(PackageManager.FEATURE_TELEVISION))
				return true;
			else if (manager.hasSystemFeature(PackageManager.FEATURE_LEANBACK))
				return true;
		}
		return false;
	}


	public String rendererName;
	public String glVersion;
	public boolean preserveContext = false;

	/**
	 * Returns false until onSurfaceChanged has run; after that each call bumps frameIndex, so the
	 * first frame after a surface change is 0.
	 */
	public Boolean advanceFrame(GL10 gl10) {
		if (!surfaceReady) {
			return false;
		}

		frameIndex++;

		return true;
	}


	
	@Override
	public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {

		// Runs first because rendererType, which glMajorVersion reads, comes from this asset.
		loadFeatureConfig(AppActivity.instance, "AppFeatures.json");

		frameIndex = -1;

		createCount++;
		if (createCount > 1)
			Log.w("GLESRenderer", "Renderer has been re-created "+createCount+" times ");
		
		if(GLESSurfaceView.instance == null) {
			Log.w("GLESRenderer", "No GLESSurfaceView!");
			return;
		}
		
		readGlStrings(gl10, eglConfig);

		// Reaching creation with the flag still on means the context was rebuilt anyway. The
		// static failure flag then keeps preservation off for every later creation.
		if(GLESSurfaceView.instance.preserveContext) // PreserveEGLContextOnPause failed earlier
		{
			GLESSurfaceView.preserveContextFailed = true;
			GLESSurfaceView.instance.preserveContext = false;
			Log.w("GLESRenderer", "PreserveEGLContextOnPause failed!");
		}
		else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB  && !GLESSurfaceView.preserveContextFailed)
			GLESSurfaceView.instance.preserveContext = GLESSurfaceView.instance.getPreserveEGLContextOnPause();
		else
			GLESSurfaceView.instance.preserveContext = false;

		Log.w("GLESRenderer", "PreserveEGLContextOnPause: " + GLESSurfaceView.instance.preserveContext);

		// Flags: bit 0 = EGL context preserved, bits 8-15 = screen size (0x20 on TV), bits 16+ = GL major version

		int layoutSize = AppActivity.instance.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		boolean tv = isTelevision(AppActivity.instance);
		boolean aftModel = Build.MODEL.startsWith("AFT");
		if (tv)
			layoutSize = 0x20;
		// Devices whose model name starts with AFT get the television size as well.
		if (aftModel)
			layoutSize = 0x20;
		// For example, a large screen (size 3) with a preserved context and GL 3 gives
		// (3<<8)|1|(3<<16) = 0x30301; a television without preservation on GL 2 gives 0x22000.
		AppActivity.native_onSurfaceCreated((layoutSize << 8) | (GLESSurfaceView.instance.preserveContext?0x01:0x00) | glMajorVersion()<<16);
	}

	/**
	 * Sets rendererType from the renderer key of the presentation object, defaulting to GL3; if
	 * the asset can't be read or parsed, the current value is kept.
	 */
	public void loadFeatureConfig(Context context, String filePath) {

		String json;

		try {
			InputStream inputStream = context.getAssets().open(filePath);
			int size = inputStream.available();
			byte[] buffer = new byte[size];
			inputStream.read(buffer);
			inputStream.close();

			json = new String(buffer, "UTF-8");
		} catch (IOException ex) {
			ex.printStackTrace();
			return;
		}

		try {

			JSONObject features = new JSONObject(json).getJSONObject("presentation");
			if (features != null)
				rendererType = features.optString("renderer","GL3");

		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}

    @Override
     public void onSurfaceChanged(GL10 gl10, int width, int height) {
    	frameIndex = -1;

    	surfaceReady = true;

    	final Display display = AppActivity.instance.getWindowManager().getDefaultDisplay();
    	final DisplayMetrics dm = AppActivity.instance.getResources().getDisplayMetrics();
    	AppActivity.native_onDisplayGeometryChanged(display.getRotation(), width, height, dm.densityDpi);
     }
    
    public final void readGlStrings(GL10 gl10, EGLConfig eglConfig) {
    	
    	this.rendererName = gl10.glGetString(GL10.GL_RENDERER);
     	this.glVersion = gl10.glGetString(GL10.GL_VERSION);
    }


}
