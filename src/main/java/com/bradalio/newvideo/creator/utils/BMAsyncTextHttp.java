/*
 * Fetches a URL's body as text with a GET request on a new background thread and reports the
 * result through a listener. The Handler is built on the thread that constructs the object, so
 * callbacks run on that thread's Looper, which must exist; from the main thread, listeners may
 * update views. A 200 response reaches onRequestDidFinishLoad, with an empty string if reading the
 * body fails; any other status or exception reaches onRequestDidFailedStatus with a null error.
 * asyncHttpRequest bundles construction, listener setup and execute.
 */
package com.bradalio.newvideo.creator.utils;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class BMAsyncTextHttp {

    private AsyncTextHttpTaskListener listener;
    private String url;
    int mConnectionTimeout = 8000;
    int mSocketTimeout = 8000;
    private final Handler handler = new Handler();

    public BMAsyncTextHttp(String url) {
        this.url = url;
    }

    public static void asyncHttpRequest(String url, AsyncTextHttpTaskListener listener) {
        BMAsyncTextHttp request = new BMAsyncTextHttp(url);
        request.setListener(listener);
        request.execute();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public AsyncTextHttpTaskListener getListener() {
        return listener;
    }

    public void setListener(AsyncTextHttpTaskListener listener) {
        this.listener = listener;
    }

    public void execute() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String responseString = null;
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(BMAsyncTextHttp.this.url);
                    // Starts the query
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(mConnectionTimeout);
                    conn.setReadTimeout(mConnectionTimeout);
                    conn.setUseCaches(true);
                    conn.setRequestMethod("GET");
                    // Only status 200 yields a body; other codes leave responseString null, which
                    // the posted callback reports as a failure.
                    if (conn.getResponseCode() == 200) {
                        // Convert the InputStream into a string
                        responseString = streamToString(conn.getInputStream());
                    }
                } catch (Exception e) {
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // Copied into a final local so the posted Runnable can read it; the listener field
                // is read only at delivery, so a setListener call made before then still takes
                // effect.
                final String finalResponseString = responseString;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            if (finalResponseString != null) {
                                listener.onRequestDidFinishLoad(finalResponseString);
                            } else {
                                listener.onRequestDidFailedStatus(null);
                            }
                        }
                    }
                });
            }
        };
        final Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Line breaks are dropped, so "a\nb" becomes "ab"; a read error returns an empty string rather
     * than null.
     */
    public static String streamToString(InputStream is) {
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            rd.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return sb.toString();
    }

    public interface AsyncTextHttpTaskListener {

        void onRequestDidFailedStatus(Exception error);

        void onRequestDidFinishLoad(String responseStr);
    }

}
