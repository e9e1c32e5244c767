/*
 * Pulls messages from the server in adaptively sized batches and hands them to per-type callbacks.
 * requestMessages starts at most one FetchTask thread at a time. That task posts the request, and
 * executeRequest then adjusts the batch-size state, stores and acknowledges the highest serial via
 * saveMessages, and triggers follow-up fetches through the API client. Parsed messages, grouped by
 * ptype, pass through pendingMessages to a single long-lived DispatchThread that invokes the
 * registered callbacks. The fetching flag and pendingRequests together make sure that requests
 * arriving mid-fetch lead to another round.
 */
package com.calvodor.sdkbase.core;

import android.content.Context;

import com.calvodor.sdkbase.RKCloud;
import com.calvodor.sdkbase.RKCloudLog;
import com.calvodor.sdkbase.Request;
import com.calvodor.sdkbase.Result;
import com.calvodor.sdkbase.http.HttpHelper;
import com.calvodor.sdkbase.http.HttpParamsProvider;
import com.calvodor.sdkbase.util.ActivityTracker;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets messages from the cloud.
 *
 */
public final class MessageFetcher {

    private String tag = getClass().getSimpleName();

    /**
     * This is the hand-off between fetch threads, which add to it in saveMessages, and
     * DispatchThread, which takes from it. Each element maps a ptype to the raw JSON strings of
     * that type from one batch.
     */
    private final LinkedBlockingQueue<HashMap<Integer, ArrayList<String>>> pendingMessages;

    /**
     * Acquired before each request and released in a finally block, so an early return inside the
     * task does not leave it held.
     */
    private ActivityTracker requestLock; // 请求期间持有的锁

    private DispatchThread dispatchThread; // 消息分发线程

    // 批量获取消息数量的指数：每次获取2^messageRows条
    private int messageRows;
    // 当前批量获取消息连续成功的次数：连续成功超过3次，messageRows+1
    private int consecutiveSuccess;
    // messageRows为0时失败重试的次数：超过3次后重置所有参数
    private int retryCount;

    /**
     * Guarded by the synchronized accessors. It is true while a FetchTask thread is running, so
     * requestMessages does not start a second one.
     */
    private boolean fetching;
    /**
     * Counts requestMessages calls. FetchTask clears it before its request, so a nonzero value
     * afterwards means callers asked again while the fetch was in flight.
     */
    private AtomicInteger pendingRequests;

    private Context context;

    /**
     * Created lazily by getInstance; the first caller's Context is the one kept.
     */
    private static MessageFetcher instance = null;

    /**
     * Private constructor - only used by the {@link #getInstance} method.
     */
    private MessageFetcher(Context ctx) {

        // Created without a capacity bound, so the add in saveMessages does not hit a size limit
        // in practice.
        pendingMessages = new LinkedBlockingQueue<HashMap<Integer, ArrayList<String>>>();

        // Starts at the maximum exponent, so the first batch size is 2^8 = 256.
        messageRows = 8;
        consecutiveSuccess = 0;
        retryCount = 0;

        fetching = false;
        pendingRequests = new AtomicInteger(0);

        context = ctx;
        requestLock = new ActivityTracker(ctx);

        // The dispatch thread starts together with the instance and keeps running until it is
        // interrupted.
        dispatchThread = new DispatchThread();
        dispatchThread.start();
    }

    private synchronized boolean isFetching() {
        return fetching;
    }

    private synchronized void setFetching(boolean isFetching) {
        fetching = isFetching;
    }

    /**
     * Gets an instance of MessageFetcher.
     * 
     * @return An instance of MessageFetcher.
     */
    public static MessageFetcher getInstance(Context context) {
        // Later calls ignore their context argument and return the first instance.
        if (instance == null) {
            instance = new MessageFetcher(context);
        }
        return instance;
    }

    public final int getBatchSize() {
        // For example, messageRows 8 gives 256 and messageRows 0 gives 1. executeRequest only
        // moves the exponent within 0..8.
        int count = (int) Math.pow(2.0, messageRows);
        return count;
    }

    // 获取消息：若当前没有获取线程在运行，则启动新线程
    public final synchronized void requestMessages(Request request) {
        // Counting before the check means a call that arrives while a fetch is running is still
        // remembered, even though no new thread is started.
        pendingRequests.incrementAndGet();
        if (!isFetching()) {
            setFetching(true);
            // The request is used only when a thread is started here. A call made while fetching
            // drops its own Request and relies on the follow-up getMessage call in FetchTask.
            Thread getMsgTthread = new Thread(new FetchTask(request));
            getMsgTthread.setName("fetch_message_thread");
            getMsgTthread.start();
        }
    }

    private final class DispatchThread extends Thread {

        DispatchThread() {
            super("DispatchMessageThread");
        }

        @Override
        public final void run() {
            super.run();
            try {
                while (!this.isInterrupted()) {
                    // Waits up to 5000 seconds for a batch; on timeout it gets null and simply
                    // loops again. Interruption during the wait ends the thread through the catch
                    // below.
                    HashMap<Integer, ArrayList<String>> map = pendingMessages.poll(5000, TimeUnit.SECONDS);
                    if (map != null) {
                        RKCloudLog.d(tag, "have new message to dispatch");
                        Iterator<Map.Entry<Integer, ArrayList<String>>> iterator = map.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<Integer, ArrayList<String>> entry = iterator.next();
                            int type = entry.getKey();
                            ArrayList<String> messages = entry.getValue();
                            // Callbacks are looked up for each entry, so registrations made
                            // between batches are picked up. Types with no registered callback
                            // have their messages discarded.
                            HashMap<Integer, RKCloud.MessageCallBack> callbacks = RKCloudManager.getMessageCallbacks();
                            if (callbacks.get(type) != null) {
                                callbacks.get(type).onMessageReceive(messages);
                            }
                        }
                    }
                }
            } catch (InterruptedException e) {
                RKCloudLog.e(tag, e.toString(), e);
            }
        }
    }

    final class FetchTask implements Runnable {

        private Request request;

        public FetchTask(Request request) {
            this.request = request;
        }

        @Override
        public final void run() {
            // A null request or host ends the task with fetching cleared, so a later
            // requestMessages call can start a new thread.
            if (request == null) {
                RKCloudLog.w(tag, "getMessage request is null.");
                setFetching(false);
            } else if (request.host == null) {
                RKCloudLog.w(tag, "getMessage request.host is null.");
                setFetching(false);
            } else {
                RKCloudLog.d("DoRquestThread", String.format("start new DoRquestThread url=%s",
                        request.host.getHostName() + request.url));
                requestLock.acquire();
                try {
                    // Cleared before the request so that only calls made during this fetch count
                    // toward the follow-up below.
                    pendingRequests.set(0);
                    executeRequest(request);
                    // The flag is cleared before pendingRequests is read. A racing requestMessages
                    // call therefore either sees fetching false and starts its own thread, or has
                    // already incremented the counter that the check sees.
                    setFetching(false);
                    if (pendingRequests.get() > 0) {
                        // 当前线程运行期间又有新的获取消息请求
                        if (RKCloudManager.apiClient == null) {
                            return;
                        }
                        // Another fetch is requested through the API client rather than by looping
                        // here. The lock is still released by the finally block, including after
                        // the early return above.
                        RKCloudManager.apiClient.getMessage();
                    }
                } finally {
                    requestLock.release();
                }
            }
        }
    }

    // 执行请求
    private void executeRequest(Request request) {
        // 返回结果
        Result result = new Result(request.type);
        // Declared outside the try so the finally block can consume the entity whether the request
        // succeeded or threw.
        HttpResponse httpResp = null;
        try {
            RKCloudLog.d(tag, request.url + "/Host=" + request.host.toHostString());

            // Only POST requests are sent. Any other method leaves result as constructed, and it
            // then goes through the same result-code handling below.
            if (request.method == Request.Method.POST) {
                HttpPost post = new HttpPost(request.url);

                // The connect timeout of 10 s and read timeout of 15 s are written into the
                // parameters returned by HttpParamsProvider before those parameters are attached
                // to the post.
                int connectionTimeOut = 10 * 1000;
                int socketTimeOut = (int) (15 * 1000);

                HttpParams httpParams = HttpParamsProvider.getInstance().getHttpParams();
                HttpConnectionParams.setSoTimeout(httpParams, socketTimeOut);
                HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeOut);
                post.setParams(httpParams);

                ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

                for (String key : request.params.keySet()) {
                    String value = request.params.get(key);
                    RKCloudLog.d(tag, request.url + "/" + key + ":" + value);
                    BasicNameValuePair basicNameValuePair = new BasicNameValuePair(key, value);
                    params.add(basicNameValuePair);
                }

                // Form-encodes every entry of request.params as UTF-8.
                UrlEncodedFormEntity httpEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                post.setEntity(httpEntity);

                DefaultHttpClient httpClient = null;
                httpClient = HttpHelper.createHttpClient(15);
                httpResp = httpClient.execute(request.host, post);
                RKCloudLog.d(tag, "httpResp.getStatusLine=" + httpResp.getStatusLine());
                
                result = processResponse(request, httpResp);
            }
        } catch (ClientProtocolException e) {
            RKCloudLog.w(tag, "ClientProtocolException -- info=" + e.toString());
            result.setResultCode(2);
        } catch (IOException e) {
            RKCloudLog.w(tag, "IOException -- info=" + e.toString());
            RKCloudLog.w(tag, String.format("API = %s", request.url));
            result.setResultCode(1);
        } catch (NumberFormatException e) {
            RKCloudLog.w(tag, "NumberFormatException -- info=" + e.toString());
            result.setResultCode(2);
        } catch (Exception e) {
            RKCloudLog.w(tag, "Exception -- info=" + e.toString());
            result.setResultCode(1);
        } finally {
            if (httpResp != null) {
                RKCloudLog.d(tag, "close http entity");
                HttpHelper.consumeEntity(httpResp.getEntity());
            }
        }

        result.requesterId = request.requesterId;
        result.arg0 = request.arg0;
        result.arg1 = request.arg1;
        result.obj = request.obj;
        // Codes 1011 and 1999 go to RKCloudManager.handleFatalError before anything else, even
        // when apiClient is null.
        if (result.getResultCode() == 1011
                || result.getResultCode() == 1999) {
            RKCloudManager.handleFatalError(result.getResultCode());
        }
        // Without an API client no follow-up fetch or acknowledgement can be made, so the batch
        // state and the response are left untouched.
        if (RKCloudManager.apiClient == null) {
            return;
        }

        // 解析返回结果
        if (result.getResultCode() == 0) {
            RKCloudLog.d(tag, "get message sucess, reason=" + result.getResultCode());
            // 批量获取消息成功后处理
            {
                retryCount = 0;// 不断重试成功，归0
                consecutiveSuccess++;
                if (consecutiveSuccess > 3) {// 连续成功超过3次，批量+1
                    consecutiveSuccess = 0;
                    if (messageRows < 8) {// 每次只会+1：不会超过8
                        messageRows++;
                    }
                    RKCloudLog.d(tag, "get message messageRows=" + messageRows);
                }
            }
            try {
                String str = result.getJsonResult();
                // The expected shape is {"result": {"msg": [...], "hasmsg": n}}. A missing
                // "result" or "hasmsg" throws JSONException, which skips both saving and the
                // follow-up fetch.
                JSONObject stateObj = new JSONObject(str);
                JSONObject json = stateObj.getJSONObject("result");
                JSONArray sarr = json.optJSONArray("msg");// 如果无法获得名称为msg的JSONArray就返回null
                int hasMsg = json.getInt("hasmsg");

                if (sarr != null && sarr.length() > 0) {
                    int messageSize = sarr.length();
                    RKCloudLog.d(tag, "get message sucess, message count=" + messageSize);
                    List<JSONObject> messages = new ArrayList<JSONObject>(messageSize);
                    for (int i = 0; i < messageSize; i++) {
                        JSONObject jsonObject = sarr.getJSONObject(i);
                        messages.add(jsonObject);
                    }

                    // saveMessages acknowledges the highest serial before the follow-up fetch
                    // below is requested.
                    long mesageId = saveMessages(messages);
                    RKCloudLog.d(tag, "maxSerial = " + mesageId);
                } else {
                    RKCloudLog.d(tag, "get message sucess, but get no message.");
                }
                // A positive hasmsg means the server holds more, so another fetch is requested at
                // once.
                if (hasMsg > 0) {
                    RKCloudManager.apiClient.getMessage();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Only the success streak is reset here; retryCount was already cleared above, and
                // no retry is requested.
                consecutiveSuccess = 0;
            }
        } else {
            // Any nonzero code breaks the success streak. Only codes 1, 2 and 3 lead to a smaller
            // batch and a retry; 4 (HTTP 404) and other codes stop here.
            consecutiveSuccess = 0;
            if (result.getResultCode() == 2 || result.getResultCode() == 1
                    || result.getResultCode() == 3) {
                RKCloudLog.d(tag, "get message fail, reason=" + result.getResultCode());
                {
                    // From 8, the first failure drops straight to 0 (batch 1); from 5, a failure
                    // gives 4 (batch 16). At 0, the next three failures each retry. The fourth
                    // failure resets the counters and requests no further fetch.
                    if (messageRows == 8) {
                        messageRows = 0;
                        RKCloudLog.d(tag, "getMessagePow = " + messageRows);
                        RKCloudManager.apiClient.getMessage();
                    } else {
                        if (messageRows != 0) {// 如果不为零自然是减去一次
                            messageRows--;
                            RKCloudLog.d(tag, "get message messageRows=" + messageRows);
                            RKCloudManager.apiClient.getMessage();
                        } else {
                            if (retryCount < 3) {// 重试3次后重置
                                RKCloudLog.d(tag, "get message retry times < 3 do retry get message.");
                                retryCount++;
                                RKCloudManager.apiClient.getMessage();
                            } else {
                                RKCloudLog.d(tag, "get message retry times > 3 reset all params.");
                                retryCount = 0;
                                messageRows = 0;
                                consecutiveSuccess = 0;
                            }
                        }
                    }
                }
            }
        }
    }

    // 按ptype分组入队并回执，返回最大序列号
    private synchronized long saveMessages(List<JSONObject> messages) {
        // maxSerial stays zero when no message has a parsable "sl", and in that case nothing is
        // stored or acknowledged.
        long maxSerial = 0;
        long mMsgMaxSerialNum = RKCloudManager.configStore.getLong("key_max_message_id", 0L); // 获取保存的最大ID
        HashMap<Integer, ArrayList<String>> map = new HashMap<Integer, ArrayList<String>>(); // 按ptype分组的消息

        long time = 0;
        // Example: a message with sl "105" and ptype "1" plus one with sl "103" and ptype "2"
        // gives the map {1:[...], 2:[...]} and maxSerial 105. If a message's "sl" parses but its
        // "ptype" does not, it still raises maxSerial but is left out of the map, so it is
        // acknowledged without being dispatched.
        for (JSONObject jsonMsg : messages) {
            try {
                String serial = jsonMsg.getString("sl");
                time = Long.parseLong(serial);
                // 记录最大序列号
                if (time > maxSerial) {
                    maxSerial = time;
                }
                // 分类消息
                String type = jsonMsg.getString("ptype");
                int PType = Integer.parseInt(type);

                ArrayList<String> msgList = map.get(PType);
                if (msgList == null) {
                    msgList = new ArrayList<String>();
                    map.put(PType, msgList);
                }
                // The whole JSON object is passed on as a string, not just its content.
                msgList.add(jsonMsg.toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Empty batches are not queued, so DispatchThread wakes only when there are messages to
        // deliver.
        if (map.size() > 0) {
            RKCloudLog.d(tag, "have new message to add queue");
            pendingMessages.add(map);
        }

        if (0 != maxSerial) {
            // 写入最新的消息ID
            if (mMsgMaxSerialNum < maxSerial) {
                RKCloudLog.d(tag, "mMsgMaxSerialNum < maxSerial:maxSerial=" + maxSerial);
                RKCloudManager.configStore.putLong("key_max_message_id", maxSerial);
            }
            // 回执
            RKCloudManager.apiClient.ackMessage(maxSerial);
            RKCloudLog.d(tag, "ackMessage serial=" + maxSerial);
        } else {
            RKCloudLog.d(tag, "ackMessage serial= 0 ");
        }

        return maxSerial;
    }

    /**
     * Maps the HTTP reply to a Result. A 200 stores the UTF-8 body as JSON text, or gives 3 if the
     * body cannot be read; a 404 gives 4; any other status gives 1.
     */
    private Result processResponse(Request request, HttpResponse httpResp) {
        Result result = new Result(request.type);
        // 获取http 处理结果
        int statusCode = httpResp.getStatusLine().getStatusCode();
        if (HttpStatus.SC_OK == statusCode) {
            try {
                String str = EntityUtils.toString(httpResp.getEntity(), HTTP.UTF_8);
                RKCloudLog.i(tag, request.url + " : " + str);

                result.setJsonResult(str);
            } catch (UnsupportedEncodingException e) {
                RKCloudLog.e(tag,
                        "processHttpResponse -- UnsupportedEncodingException info=" + e.getMessage(),
                        e);
                result.setResultCode(3);
            } catch (IllegalStateException e) {
                RKCloudLog.e(tag,
                        "processHttpResponse -- IllegalStateException info=" + e.getMessage(), e);
                result.setResultCode(3);
            } catch (IOException e) {
                result.setResultCode(3);
                RKCloudLog.e(tag, "processHttpResponse -- IOException info=" + e.getMessage(), e);
            }
        } else if (HttpStatus.SC_NOT_FOUND == statusCode) {
            result.setResultCode(4);
        } else {
            result.setResultCode(1);
        }

        RKCloudLog.d(tag,
                String.format("%s/result=%s", result.type, result.getResultCode()));
        return result;
    }

}
