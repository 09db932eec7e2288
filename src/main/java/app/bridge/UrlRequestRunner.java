/*
 * Runnable that sends a request as POST when it has body data and as GET otherwise.
 */
package app.bridge;

import com.dorrovo.v3x.URLRequest;

public class UrlRequestRunner implements Runnable {
    public final URLRequest.RequestBuilder request;

    public UrlRequestRunner(URLRequest.RequestBuilder request) {
        this.request = request;
    }

    @Override
    public void run() {
        try {
            // Null and empty post data both select GET.
            if (request.postData != null && request.postData.length() > 0) {
                request.sendPost();
            } else {
                URLRequest.RequestBuilder.sendGet(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception reaches the callback as status 500, so its completion still runs;
            // CountryCodeRequest, for example, then falls back to "US".
            request.statusCode = 500;
            request.onComplete();
        }
    }
}
