/*
 * Connects an analytics library to the app's activity lifecycle and event logging. The constructor
 * reads a key from the bundled AppFeatures.json asset, logs it, and passes it with the context to
 * a library builder, along with a FlurrySessionListener. Activity start and stop hand the stored
 * context to the library, and logEvent forwards the name and parameters.
 */
package app.flurry;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import c.c.a.e;

import com.dorrovo.v3x.AnalyticsAPI;
import com.dorrovo.v3x.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FlurryAnalyticsApi extends AnalyticsAPI {

	public Context  context;

	public FlurryAnalyticsApi(Context context) {
		// Assigned first because readFlurryApiKey opens assets through this field.
		this.context = context;
		
		// Read the Flurry API key
		String flurryApiKey = readFlurryApiKey();
		Logger.v("FlurryImpl", "Flurry: " + flurryApiKey);
		
		// Configure the Flurry session
		e.a_2 builder = new e.a_2();
		builder.b(false);
		builder.a(new FlurrySessionListener(this));
        builder.a(false);
		builder.a(10L);
		builder.a(Logger.getLoglevel());
		builder.a(this.context, flurryApiKey);
	}

	/**
	 * Returns analytics.flurry from AppFeatures.json, or an empty string when the asset can't be
	 * read, the JSON is malformed or either key is missing; errors are printed, never thrown.
	 */
	public final String readFlurryApiKey() {
		String json = null;
		try {
		    InputStream is = this.context.getAssets().open("AppFeatures.json");
		    int size = is.available();
		    byte[] buffer = new byte[size];
		    is.read(buffer);
		    is.close();
		    json = new String(buffer, "UTF-8");
		} catch (IOException ex) {
		    ex.printStackTrace();
		    return "";
		}
		
		try {
			JSONObject featuresJson = new JSONObject(json);
			return featuresJson.getJSONObject("analytics").getString("flurry");
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return "";
	}

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    @Override
    public void onActivityStarted(Activity activity) { e.b(this.context); }
    @Override
    public void onActivityResumed(Activity activity) {}
    @Override
    public void onActivityPaused(Activity activity) {}
    @Override
    public void onActivityStopped(Activity activity)  { e.a(this.context); }
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)  {}
    @Override
    public void onActivityDestroyed(Activity activity)  {}

	@Override
	public void logEvent(String eventName, HashMap<String, String> parameters, Mode mode) {
		// The mode argument is not used.
		e.a(eventName, parameters);
	}
}
