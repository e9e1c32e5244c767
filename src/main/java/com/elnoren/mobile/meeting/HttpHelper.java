/*
 * Performs a GET on a fresh background thread for each call and hands the whole body to the
 * ResponseCallback, or reports failure. The callback runs on that worker thread, so callers that
 * touch views must switch to the main thread themselves.
 */
package com.elnoren.mobile.meeting;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHelper {
    public static void httpGet(final String url, final ResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection httpURLConnection = null;
                try {
                    URL u = new URL(url);
                    httpURLConnection = (HttpURLConnection)u.openConnection();
                    httpURLConnection.setRequestMethod("GET");
                    httpURLConnection.setConnectTimeout(10000);
                    httpURLConnection.setReadTimeout(10000);
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.setDoOutput(false);
                    // A 4xx or 5xx status makes getInputStream throw, so such replies go to
                    // onFailure.
                    InputStream in = httpURLConnection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder response = new StringBuilder();
                    String line;
                    // readLine drops line breaks, so a multi-line body arrives joined into one
                    // line.
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }

                    if (callback != null) {
                        callback.onSuccess(response.toString());
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailure("");
                    }
                } finally {
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                }
            }
        }).start();
    }
}
