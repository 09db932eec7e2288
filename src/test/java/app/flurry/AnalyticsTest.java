/*
 * Tests the analytics hookup of the game. On start the activity creates a FlurryAnalyticsApi that
 * reads its key from the AppFeatures.json asset and starts a session. Events the engine logs
 * through AppActivity's static entry points are recorded as maps, and stopping the activity ends
 * the session. A second test builds the analytics with a context whose assets lack the features
 * file.
 */
package app.flurry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.dorrovo.ironfist.IronfistActivity;
import com.dorrovo.ironfist.Launch;
import com.dorrovo.v3x.AnalyticsAPI;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import c.c.a.e;

/**
 * The analytics session of the game, configured from its features asset.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void sessionFollowsTheActivityAndKeepsEvents() throws Exception {
        Launch.install(true, true);
        e.sessionStarted = false; // a session of an earlier test in this JVM
        ActivityController<IronfistActivity> controller = Launch.start();
        IronfistActivity game = controller.get();
        // After start, the analytics object is the Flurry one, and the key it read from the
        // features asset shows up in e.apiKey.
        assertTrue(game.analytics instanceof FlurryAnalyticsApi);
        assertEquals("FLURRY_API_KEY", e.apiKey);
        assertTrue(e.sessionStarted);
        assertTrue(ShadowLog.getLogsForTag("FlurryImpl").stream().anyMatch(log -> log.msg.equals("onSession Started")));

        // The engine logs from its own thread
        int before = e.events.size();
        // The calls run on a separate thread and the main looper is then idled, so events posted
        // to the main thread are recorded before the count is checked.
        Launch.onEngineThread(() -> {
            AnalyticsAPI.nativeLogEvent("level_up", new String[] {"level", "hero"}, new String[] {"3", "knight"});
            AnalyticsAPI.nativeLogEvent("shop_opened", new String[0], new String[0]);
        });
        assertEquals(before + 2, e.events.size());
        // Keys and values are paired by index into one map with the event name under "event":
        // ["level","hero"] and ["3","knight"] give {event=level_up, level=3, hero=knight}; empty
        // arrays leave only the name.
        assertEquals(Map.of("event", "level_up", "level", "3", "hero", "knight"), e.events.get(before));
        assertEquals(Map.of("event", "shop_opened"), e.events.get(before + 1));

        // The session ends on stop; a pause alone is not what ends it here.
        controller.pause().stop();
        assertFalse(e.sessionStarted);
    }

    @Test
    public void missingFeaturesGiveAnEmptyKey() {
        // A context whose assets lack AppFeatures.json
        ContextWrapper context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                // The system's assets do not hold the game's asset files, so the features read
                // fails.
                return Resources.getSystem().getAssets();
            }
        };
        FlurryAnalyticsApi analytics = new FlurryAnalyticsApi(context);
        // A failed read falls back to the empty string, and that empty key is what is passed on.
        assertEquals("", analytics.readFlurryApiKey());
        assertEquals("", e.apiKey);
    }
}
