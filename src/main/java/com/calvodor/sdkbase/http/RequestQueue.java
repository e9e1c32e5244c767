/*
 * Runs HTTP requests for the SDK, either queued and executed on a worker pool or synchronously on
 * the caller's thread. execute adds a request to an unbounded blocking queue unless one with the
 * same requesterId is already queued or in flight. A single dispatch thread takes requests off
 * that queue, drops other pending requests of the same type when the one taken is MESSAGE-typed,
 * and submits each to a pool of three workers. Both paths go through processRequest, which
 * registers the live HttpRequestBase under its requesterId so cancelRequest can abort it, and
 * turns transport and status failures into result codes.
 */
package com.calvodor.sdkbase.http;

import android.content.Context;
import android.text.TextUtils;

import com.calvodor.android.http.multipart.FileBody;
import com.calvodor.android.http.multipart.StringPart;
import com.calvodor.sdkbase.Progress;
import com.calvodor.sdkbase.RKCloudLog;
import com.calvodor.sdkbase.Request;
import com.calvodor.sdkbase.Result;
import com.calvodor.sdkbase.core.RKCloudManager;
import com.calvodor.sdkbase.util.ActivityTracker;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 异步HTTP请求队列
 */
final class RequestQueue {

	private static RequestQueue instance = null; // 请求队列单例对象

	/** 异步任务队列 */
	private final LinkedBlockingQueue<Request> requestQueue = new LinkedBlockingQueue<Request>();
	/**
	 * Used only for GET; each POST builds its own client in processRequest.
	 */
	private DefaultHttpClient httpClient = null;
	private Context context;
	/** 调度线程 */
	private DispatchThread dispatchThread;
	/**
	 * 活动探测器。网络请求前调用{@link ActivityTracker#acquire()}方法，
	 * 网络请求结束时调用{@link ActivityTracker#release()}方法。
	 */
	private ActivityTracker activityTracker;
	
	/**
	 * Caps the async path at three requests in flight, so completion order can differ from queue
	 * order; executeSync does not use this pool.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(3);
	
	// 活跃的HTTP请求，key=requesterId
	private HashMap<String, HttpRequestBase> activeRequests = new HashMap<String, HttpRequestBase>();

	public static RequestQueue getInstance(Context context) {
		if (instance == null) {
			instance = new RequestQueue(context);
		}
		return instance;
	}

	/**
	 * Starting the dispatch thread here means the first getInstance call also starts background
	 * work that runs until interrupted.
	 */
	private RequestQueue(Context context) {
		this.context = context;
		activityTracker = new ActivityTracker(context);
		httpClient =HttpHelper.createHttpClient(30);
		dispatchThread = new DispatchThread();
		dispatchThread.start();
	}

	/**
	 * 取消指定标识的请求
	 * @param requesterId
	 */
	public final synchronized void cancelRequest(String requesterId) {
		// Only requests already registered by processRequest can be aborted; one still waiting in
		// requestQueue stays queued, and an unknown or finished id only logs. Removing it first
		// makes the later removeRequest a no-op.
		HttpRequestBase httpReqBase = activeRequests.remove(requesterId);
		RKCloudLog.d("SynRequest", "abortRequest--requestId=" + requesterId);
		if (httpReqBase != null && !httpReqBase.isAborted()) {
			RKCloudLog.d("SynRequest", "abortRequest--call htb.abort()");
			httpReqBase.abort();
		}
	}

	private synchronized void removeRequest(String requesterId) {
		if (requesterId != null) {
			RKCloudLog.d("SynRequest", "removeRequest--requestId=" + requesterId);
			activeRequests.remove(requesterId);
		}
	}

	/**
	 * Null ids are never stored, so such requests cannot be cancelled and never count as active.
	 */
	private synchronized void addRequest(String requesterId,
			HttpRequestBase hrb) {
		if (requesterId != null) {
			RKCloudLog.d("SynRequest", "addRequest--requestId=" + requesterId);
			activeRequests.put(requesterId, hrb);
		}
	}

	/**
	 * 异步提交HTTP请求
	 * @param request	HTTP请求
	 */
	public final synchronized void execute(Request request) {
		RKCloudLog.d("SynRequest", "execute--begin ");
		RKCloudLog.d("SynRequest", String.format("execute--requestBufferSize=%s, requestId=%s", requestQueue.size(), request.requesterId));
		try {
			// A null or empty requesterId never matches either check, so such a request is always
			// queued; a second request whose id is already pending or running is dropped without
			// reaching its callback.
			if (isRequestQueued(request.requesterId) || activeRequests.containsKey(request.requesterId)) {
				RKCloudLog.w("SynRequest", "execute--request has been exist, so ignore this request.");
			} else {
				requestQueue.put(request);
			}
		} catch (InterruptedException e) {
			// The queue is unbounded, so put fails only if this thread is interrupted; the request
			// is then lost and only logged.
			RKCloudLog.w("SynRequest", String.format("execute--exception info--thread id:%s, thread running:%s, thread state:%s", dispatchThread.getId(), dispatchThread.isAlive(), dispatchThread.getState()));
			RKCloudLog.w("SynRequest", "thread id = " + dispatchThread.getId());
		}
	}

	/**
	 * Not synchronized and affects only pending requests; those already handed to the pool keep
	 * running.
	 */
	public final void clearQueue() {
		requestQueue.clear();
	}

	/**
	 * Removes every pending request of that type, whatever its requesterId.
	 */
	private synchronized void removeQueuedRequestsOfType(int type) {
		Iterator<Request> iter = requestQueue.iterator();
		while (iter.hasNext()) {
			Request tempRequest = iter.next();
			if (tempRequest !=null && type == tempRequest.type) {
				RKCloudLog.d("SynRequest", "removeMoreGetMessageRequest--remove more getMessage rquest.");
				iter.remove();
			}
		}
	}

	private synchronized boolean isRequestQueued(String requestId) {
		if (!TextUtils.isEmpty(requestId)) {
			Iterator<Request> iter = requestQueue.iterator();
			while (iter.hasNext()) {
				Request tempRequest = iter.next();
				if (tempRequest != null && requestId.equals(tempRequest.requesterId)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * 同步提交HTTP请求
	 * @param request	HTTP请求
	 * @return	HTTP返回结果
	 */
	public final Result executeSync(Request request) {
		// Returns null for a cancelled request, so callers must check for it. Unlike RequestTask,
		// a fatal code still returns a filled result after handleFatalError runs.
		Result result = new Result(request.type);
		result = processRequest(request, result);
		if (request.isCanceled()) {
			RKCloudLog.w("SynRequest", "processRequest--the request was canceled , url = "	+ request.url);
			result = null;
		} else {
			if (result.getResultCode() == 1011 || result.getResultCode() == 1999) {
				RKCloudManager.handleFatalError(result.getResultCode());
			}
			result.requesterId = request.requesterId;
			result.arg0 = request.arg0;
			result.arg1 = request.arg1;
			result.obj = request.obj;
		}
		return result;
	}

	/**
	 * 数据请求线程
	 */
	private final class DispatchThread extends Thread {


		DispatchThread() {
			super("SynHTTPRequestThread");
		}
		@Override
		public void run() {
			super.run();

			try {
				while (!isInterrupted()) {
					// The 30-second timeout lets the loop recheck the interrupt flag while idle;
					// an interrupt during poll ends the thread through the catch below.
					Request request = requestQueue.poll(30L, TimeUnit.SECONDS);
					if (request != null) {
						if (request.requestType == Request.RequestType.MESSAGE) {
							RKCloudLog.w("SynRequest", "SendRequestThread--run--remove more request,type=" + request.type);
							// Keeps only the request just taken: with two getMessage requests
							// pending, taking the first removes the second.
							removeQueuedRequestsOfType(request.type);
						}
						executor.submit(new RequestTask(request));
					}
				}
			} catch (InterruptedException e) {
				RKCloudLog.w("SynRequest", "SendRequestThread--run--exception info=" + e.getMessage());
			}
		}
	}

	final class RequestTask implements Runnable {
		private Request request;

		public RequestTask(Request request) {
			this.request = request;
		}

		@Override
		public void run() {
			RKCloudLog.d("SynRequest", String
					.format("DoRquestThread--run--start new DoRquestThread url=%s",
							request.host.getHostName() + request.url));
			// Balanced by release in finally, so the tracker's count stays paired even when
			// the task returns early or throws.
			activityTracker.acquire();
			try {
				Result httpResult = new Result(request.type);

				httpResult = processRequest(request, httpResult);

				// A cancelled request gets no callback, not even an error result.
				if (request.isCanceled()) {
					RKCloudLog.w("SynRequest", "processRequest--the request was canceled , url = "
							+ request.url);
					return;
				}

				// Codes 1011 and 1999 skip the callback; every other result, error codes included,
				// reaches onThreadResponse with the request's id, args and obj copied over.
				if (httpResult.getResultCode() == 1011 || httpResult.getResultCode() == 1999) {
					RKCloudManager.handleFatalError(httpResult.getResultCode());
				} else {
					httpResult.requesterId = request.requesterId;
					httpResult.arg0 = request.arg0;
					httpResult.arg1 = request.arg1;
					httpResult.obj = request.obj;
					request.mHttpCallback.onThreadResponse(httpResult);
				}
			} finally {
				activityTracker.release();
			}
		}
	}
	
	/**
	 * For a method other than POST or GET the passed-in result comes back untouched. Protocol and
	 * number-format exceptions become code 2 and any other exception code 1; the id is
	 * unregistered after every outcome.
	 */
	private Result processRequest(Request request, Result result) {
		HttpResponse httpResp = null;
		try {
			RKCloudLog.d("SynRequest", String.format("processRequest--url:%s%s", request.host.toHostString(), request.url));
			if (request.method == Request.Method.POST){
				HttpPost httpPost = new HttpPost(request.url);

				final HttpParams params = HttpParamsProvider.getInstance().getHttpParams();
				HttpConnectionParams.setSoTimeout(params, 30000); // 设置等待数据超时30秒
				HttpConnectionParams.setConnectionTimeout(params, 10000); // 设置连接超时10秒
				httpPost.setParams(params);
				// Both branches iterate request.params, so it must be non-null. Without files the
				// body is a UTF-8 url-encoded form; with any file it is multipart.
				if (request.files == null || request.files.size() == 0) {
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					for (String key: request.params.keySet()){
						String value = request.params.get(key);
						RKCloudLog.d("SynRequest", String.format("processRequest--%s/%s", request.url, key));
						parameters.add(new BasicNameValuePair(key, value));
					}
					final UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(parameters, "UTF-8");
					httpPost.setEntity(formEntity);
				}else {
					// Reset before the entity is built, then set to its content length once all
					// parts are added and before sending, since the listener divides by it.
					request.totalUploadFilesSize = 0L;
					MultipartEntity2 multiPartEntity = new MultipartEntity2(new UploadProgressListener() {
						@Override
						public void onProgress(long transferred) {
							if (request.mHttpCallback != null) {
								// Example: 512 of 2048 bytes gives 100*512/2048 = 25; long
								// division already floors, and the next line caps the value at
								// 100.
								int physicalProgress = (int) Math.floor(100 * transferred / request.totalUploadFilesSize);
								physicalProgress = physicalProgress > 100 ? 100 : physicalProgress;
								// Progress is reported only when it differs from
								// request.processValue.
								if (physicalProgress != request.processValue) {
									request.mHttpCallback.onThreadProgress(new Progress(request.type, request.requesterId, physicalProgress));
								}
							}
						}
					});

					for (String key : request.params.keySet()) {
						String value = request.params.get(key);
						RKCloudLog.d("SynRequest", String.format("processRequest--%s/%s",request.url,key));
						multiPartEntity.addPart(key, new StringPart(value, Charset.forName("UTF-8")));
					}

					for (String key : request.files.keySet()) {
						File file = request.files.get(key);
						multiPartEntity.addPart(key, new FileBody(file));
					}

					request.totalUploadFilesSize = multiPartEntity.getContentLength();
					RKCloudLog.d("SynRequest", String.format("processRequest--totalFileSize=%s", request.totalUploadFilesSize));
					httpPost.setEntity(multiPartEntity);
				}
				// Registered just before execution so cancelRequest can abort it mid-transfer.
				addRequest(request.requesterId, httpPost);
				httpResp = HttpHelper.createHttpClient(30).execute(request.host, httpPost);
				RKCloudLog.d("SynRequest", "processRequest--httpResp.getStatusLine=" + httpResp.getStatusLine());
				result = processHttpResponse(request, httpResp);
			}else if (request.method == Request.Method.GET){
				HttpGet httpGet = new HttpGet(request.url);
				addRequest(request.requesterId, httpGet);
				httpResp = httpClient.execute(request.host, httpGet);
				result = processHttpResponse(request, httpResp);
			}
		} catch (ClientProtocolException e) {
			RKCloudLog.e("SynRequest", "processRequest--ClientProtocolException info=" + e.getMessage(), e);
			result = new Result(request.type);
			result.setResultCode(2);
		} catch (NumberFormatException nfe) {
			RKCloudLog.e("SynRequest", "processRequest--NumberFormatException info=" + nfe.getMessage(), nfe);
			result = new Result(request.type);
			result.setResultCode(2);
		} catch (Exception e) {
			RKCloudLog.e("SynRequest", "processRequest--Exception info=" + e.getMessage(), e);
			result = new Result(request.type);
			result.setResultCode(1);
		} finally {
			if (httpResp != null) {
				RKCloudLog.d("SynRequest", "processRequest--close http entity");
				// Runs whenever a response arrived, whether parsing succeeded or threw.
				HttpHelper.consumeEntity(httpResp.getEntity());
			}
		}
		// Unregistering here lets a later execute call reuse the same id.
		removeRequest(request.requesterId);
		return result;
	}

	/**
	 * Status mapping: 200 is parsed by HttpHelper.parseResponse (a parse exception gives 3), 404
	 * gives 4, 408 gives 5, and any other, e.g. 500, gives 1.
	 */
	private static Result processHttpResponse(Request request, HttpResponse httpResp) {
		Result result = new Result(request.type);
		int statusCode = httpResp.getStatusLine().getStatusCode();
		if (HttpURLConnection.HTTP_OK == statusCode) {
			try {
				result = HttpHelper.parseResponse(request, httpResp);
			} catch (Exception e) {
				result.setResultCode(3);
				RKCloudLog.w("SynRequest", "processHttpResponse -- Exception info=" + e.getMessage());
			}
		}else if (HttpURLConnection.HTTP_NOT_FOUND == statusCode){
			result.setResultCode(4);
		}else if (HttpURLConnection.HTTP_CLIENT_TIMEOUT == statusCode) {
			result.setResultCode(5);
		}else{
			result.setResultCode(1);
		}
		
		RKCloudLog.d("SynRequest", String.format("processHttpResponse--%s/result recode=%s", result.type, result.getResultCode()));
		return result;
	}
}
