/*
 * Request callback with an empty completion, so any result is discarded.
 */
package app.bridge;

import com.dorrovo.v3x.URLRequest;

public final class NoOpUrlRequest extends URLRequest.RequestBuilder {
    @Override
    public void onComplete() {
    }
}
