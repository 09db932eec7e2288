/*
 * Request callback that turns a fetched response into a country code for native language setup,
 * storing it in preferences on success.
 */
package app.bridge;

import com.dorrovo.v3x.AppActivity;
import com.dorrovo.v3x.URLRequest;

import java.util.Locale;

public class CountryCodeRequest extends URLRequest.RequestBuilder {
    public final AppActivity activity;

    public CountryCodeRequest(AppActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        // Only status 200 with a non-empty body counts; any other result falls back to "US" and
        // stores nothing.
        if (statusCode == 200 && responseData.length > 0) {
            String text = new String(responseData);
            if (text.length() == 0) {
                text = Locale.getDefault().getCountry();
            }
            AppActivity.native_onInitLanguage(activity.language, text);
            activity.putPreference("CountryCode", text);
            return;
        }

        AppActivity.native_onInitLanguage(activity.language, "US");
    }
}
