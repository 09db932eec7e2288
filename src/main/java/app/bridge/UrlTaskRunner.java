/*
 * Runnable that calls execute on the given request callback, with no error handling of its own.
 */
package app.bridge;

import com.dorrovo.v3x.URLRequest;

public class UrlTaskRunner implements Runnable {
    public final URLRequest.RequestCallback request;

    public UrlTaskRunner(URLRequest.RequestCallback request) {
        this.request = request;
    }

    @Override
    public void run() {
        request.execute();
    }
}
