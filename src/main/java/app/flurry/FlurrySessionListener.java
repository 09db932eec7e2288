/*
 * Callback given to the analytics builder that logs a session-start message; it stores the owning
 * FlurryAnalyticsApi but never reads it.
 */
package app.flurry;

import c.c.a.f;

import com.dorrovo.v3x.Logger;

public class FlurrySessionListener  implements f {

    public final FlurryAnalyticsApi analytics;

    public FlurrySessionListener(FlurryAnalyticsApi analytics) {
        this.analytics = analytics;
    }

    @Override
    public void a() {
        Logger.v("FlurryImpl","onSession Started");
    }
}
