package com.calvodor.sdkbase;

import java.io.File;
import java.util.HashMap;

import org.apache.http.HttpHost;

/**
 * One HTTP request to the SDK's API: its kind, host and path, form parameters, files to upload,
 * the caller's values echoed back on the {@link Result}, and the callback that hears the outcome.
 */
public class Request {

    public enum Method {
        GET, POST
    }

    /** MESSAGE marks message fetches, of which the queue keeps only one. */
    public enum RequestType {
        MESSAGE
    }

    public final int type;
    public final HttpHost host;
    public final String url;
    public Method method = Method.POST;
    public RequestType requestType;
    public HashMap<String, String> params = new HashMap<String, String>();
    /** Field name -> file; a request with files is sent as multipart/form-data. */
    public HashMap<String, File> files;
    /** Requests with the same id are sent once at a time, and cancelRequest finds them by it. */
    public String requesterId;
    public int arg0;
    public int arg1;
    public Object obj;
    public HttpCallback mHttpCallback;
    public long totalUploadFilesSize;
    public int processValue;
    private volatile boolean canceled;

    public Request(int type, HttpHost host, String url) {
        this.type = type;
        this.host = host;
        this.url = url;
    }

    /** Whether the caller gave the request up; its result is then dropped. */
    public boolean isCanceled() {
        return canceled;
    }

    /** Gives the request up: its result is dropped. */
    public void cancelRequest() {
        canceled = true;
    }
}
