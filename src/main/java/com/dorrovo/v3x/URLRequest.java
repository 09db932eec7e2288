/*
 * Provides two request kinds. RequestBuilder performs HTTP GET or POST on a worker thread, stores
 * the status and body, and calls onComplete. RequestCallback serves the engine's content requests:
 * nativeRequestContent creates one and posts it to the UI thread. Its execute registers it by Uri
 * and asks the game API for the content, and the answer is found again through ReverseLookUp. The
 * engine polls status and local file by the integer request id.
 */
package com.dorrovo.v3x;

import android.net.Uri;

import app.bridge.UrlRequestRunner;
import app.bridge.UrlTaskRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

/**
 * HTTP requests of the engine (RequestBuilder) and content requests answered by the game services
 * (RequestCallback), which are found again by their Uri when the content arrives.
 */
public class URLRequest {

    /**
     * Keyed by Uri, so a second request for the same Uri replaces the first here.
     */
    public static Hashtable<Uri, RequestCallback> pendingRequests = new Hashtable<Uri, RequestCallback>();
    /**
     * Keyed by request id; the poll methods read this table.
     */
    public static Hashtable<Integer, RequestCallback> requests = new Hashtable<Integer, RequestCallback>();
    public static int lastRequestId;

    /**
     * Engine entry point: asks the game services for the content of url (a URL that
     * nativeGetPhotoURL gave) on the UI thread, and returns the id the engine polls it by.
     */
    public static synchronized int nativeRequestContent(String url) {
        // Pre-increment makes ids start at 1; synchronized keeps them unique across threads.
        RequestCallback request = new RequestCallback(++lastRequestId, Uri.parse(url));
        requests.put(request.requestId, request);
        AppActivity.instance.runOnUiThread(new UrlTaskRunner(request));
        return request.requestId;
    }

    /**
     * 0 while the request is pending (or unknown), then 200 or 400.
     */
    public static int nativeGetRequestStatus(int requestId) {
        RequestCallback request = requests.get(requestId);
        // An unknown id gives 0, the same as pending.
        return request != null ? request.statusCode : 0;
    }

    /**
     * The path of the request's local file, "" while it has none.
     */
    public static String nativeGetRequestLocalFile(int requestId) {
        RequestCallback request = requests.get(requestId);
        return request != null && request.localFile != null ? request.localFile.getPath() : "";
    }

    /**
     * Takes the pending request of that Uri, or null when none waits for it.
     */
    public static RequestCallback ReverseLookUp(Uri uri) {
        // Removing the entry means each Uri is answered once; a second lookup gets null.
        return pendingRequests.remove(uri);
    }

    /**
     * One HTTP request. execute() runs it on its own thread; onComplete is called on that thread
     * with statusCode and responseData set.
     */
    public static abstract class RequestBuilder {
        public URL apiAddress;
        public URL url;
        public String method = "GET";
        public String postData;
        public int statusCode;
        public byte[] responseData;

        public abstract void onComplete();

        public void execute() {
            // UrlRequestRunner runs the request on a new thread, and onComplete arrives on that
            // thread.
            new Thread(new UrlRequestRunner(this)).start();
        }

        /**
         * Always POSTs, whatever method holds; postData must be non-null and is sent as UTF-8.
         */
        public void sendPost() throws IOException {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(postData.getBytes("UTF-8"));
            out.close();
            readResponse(this, connection);
        }

        public static void sendGet(RequestBuilder request) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) request.url.openConnection();
            // Uses the method field, "GET" unless changed.
            connection.setRequestMethod(request.method);
            readResponse(request, connection);
        }

        /**
         * An error status keeps the error body, or no bytes when there is none.
         */
        public static void readResponse(RequestBuilder request, HttpURLConnection connection) throws IOException {
            request.statusCode = connection.getResponseCode();
            // For example, a 404 reads the error stream; getErrorStream can be null, which leaves
            // an empty body.
            InputStream in = request.statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int length;
                // The loop ends at -1, the end of the stream.
                while ((length = in.read(buffer)) > 0) {
                    data.write(buffer, 0, length);
                }
                in.close();
            }
            connection.disconnect();
            request.responseData = data.toByteArray();
            // onComplete runs only after statusCode and responseData are set.
            request.onComplete();
        }
    }

    /**
     * A content request (a player's image) that the game API answers: it gets the local file and
     * the status (200 or 400) once the content is loaded.
     */
    public static class RequestCallback {
        public final int requestId;
        public final Uri uri;
        public File localFile;
        public int statusCode;

        public RequestCallback(int requestId, Uri uri) {
            this.requestId = requestId;
            this.uri = uri;
        }

        public void execute() {
            // Registered before the game API is called, so an answer that arrives at once still
            // finds it through ReverseLookUp.
            pendingRequests.put(uri, this);
            AppActivity.instance.gameApi.onRequestResult(this, requestId, uri);
        }
    }
}
