package com.calvodor.sdkbase.http;

import com.calvodor.sdkbase.Request;
import com.calvodor.sdkbase.Result;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's HTTP plumbing: clients, entity release and reading the API's replies.
 */
public final class HttpHelper {

    private HttpHelper() {
    }

    /**
     * A client whose connect and read timeouts are the given seconds; it may be used from several
     * threads at once.
     */
    public static DefaultHttpClient createHttpClient(int timeoutSeconds) {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, timeoutSeconds * 1000);
        HttpConnectionParams.setSoTimeout(params, timeoutSeconds * 1000);
        return new DefaultHttpClient(new PoolingClientConnectionManager(), params);
    }

    /** Reads what is left of the entity, so that its connection is freed. */
    public static void consumeEntity(HttpEntity entity) {
        EntityUtils.consumeQuietly(entity);
    }

    /**
     * Reads an API reply {"code": n, "result": {...}}: the code becomes the result code, the
     * result object the JSON result.
     */
    static Result parseResponse(Request request, HttpResponse response) throws IOException, JSONException {
        JSONObject reply = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
        Result result = new Result(request.type);
        result.setResultCode(reply.getInt("code"));
        Object body = reply.opt("result");
        result.setJsonResult(body == null ? null : body.toString());
        return result;
    }
}
