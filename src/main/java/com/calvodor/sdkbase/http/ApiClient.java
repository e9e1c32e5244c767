/*
 * Builds form-encoded requests for the SDK's server endpoints and hands them to a RequestManager
 * held in a static field. The private constructor picks the target host once: the configured push
 * host over https, or else the ApiUrls server string. setApiHost replaces that host later.
 * getProfile, ackMessage and getMessage each assemble their own parameters and callback, while
 * enqueueRequest and executeRequest stamp the session and "ptype" onto requests built elsewhere.
 * The static helpers all read the static queue, which only the constructor assigns, so getInstance
 * must run once before any of them.
 */
package com.calvodor.sdkbase.http;

import android.content.Context;
import android.text.TextUtils;

import com.calvodor.sdkbase.RKCloudLog;
import com.calvodor.sdkbase.Request;
import com.calvodor.sdkbase.Result;
import com.calvodor.sdkbase.core.MessageFetcher;
import com.calvodor.sdkbase.core.NoopHttpCallback;
import com.calvodor.sdkbase.core.RKCloudManager;
import com.calvodor.sdkbase.core.RequestConstants;
import com.elnoren.mobile.ApiUrls;

import java.util.HashMap;

import org.apache.http.HttpHost;

public final class ApiClient {
	private String tag = ApiClient.class.getSimpleName();

	/**
	 * Stays null until the first getInstance call constructs the client.
	 */
	private static RequestManager queue = null;	// 请求队列

	private Context context;	// 应用上下文
	
	private HttpHost apiHost;		// api服务器地址

	/**
	 * getProfile uses this field and the message calls use apiHost; both start as the same object.
	 */
	private HttpHost defaultHost = null;
	
	/**
	 * Reads RKCloudManager.appContext, so that must be set before the first getInstance call. With
	 * no configured push host, requests go to the app's server setting.
	 */
	private ApiClient() {
		queue = RequestManager.getInstance(RKCloudManager.appContext);
		context = RKCloudManager.appContext;

		if (!TextUtils.isEmpty(RKCloudManager.pushHost)) {
			defaultHost = new HttpHost(RKCloudManager.pushHost, RKCloudManager.pushPort, "https");
		}else {
			// HttpHost.create parses the whole server string, so scheme and port come from it
			// rather than being forced to https.
			defaultHost = HttpHost.create(ApiUrls.getServer());
		}
		
		this.apiHost = defaultHost;
	}

	public HttpHost getApiHost() {
		return apiHost;
	}
	
	private static ApiClient instance;
	/**
	 * Created lazily on first call; later calls return the same instance with the host chosen
	 * then, until setApiHost changes it.
	 */
	public static ApiClient getInstance() {
		if (null == instance) {
			instance = new ApiClient();
		}
		return instance;
	}
	
	public final void getProfile(String appid, String appKey,
			String username, String password, String pkgName,
			String osInfo, String osVersion, String sdkVersion,
			String manufacturer, String model, String deviceCapbility, String mid) {
		
		// Sent to defaultHost instead of apiHost. The two only differ if a field is changed
		// outside setApiHost, which always sets both to the same value.
		// Without a session this is the login (INIT); with one it sends the profile again.
		Request httpRequest = new Request(TextUtils.isEmpty(appid) ? RequestConstants.TYPE_INIT : RequestConstants.TYPE_PROFILE,
				defaultHost, "/3.0/getProfile.do");
		
		HashMap<String, String> params = new HashMap<String, String>();
		// Here "ss" carries the appid argument, whereas the other calls put
		// RKCloudManager.getSession() under it.
		params.put("ss", appid);
		params.put("key", appKey);
		params.put("username", username);
		params.put("pwd", password);
		params.put("pkgnm", pkgName);
		params.put("os", osInfo);
		params.put("osv", osVersion);
		params.put("sdkver", sdkVersion);
		params.put("mf", manufacturer);
		params.put("md", model);
		params.put("cap", deviceCapbility);

		// Travels with the request as obj, apart from the form fields; mid goes into both only
		// when non-empty, so an empty or null mid is neither sent nor stored.
		HashMap<String, Object> objMap = new HashMap<String, Object>();
		
		if (!TextUtils.isEmpty(mid)) {
			params.put("mid", mid);
			objMap.put("mid", mid);
		}

		objMap.put("userName", username);
		objMap.put("pwd", password);

		httpRequest.obj = objMap;
		httpRequest.params = params;
		httpRequest.mHttpCallback = UserMessageDispatcher.getInstance();

		queue.send(httpRequest);
	}
	
	/**
	 * ack消息
	 */
	public final void ackMessage(long sl) {
		// With the no-op callback the server's reply to an ack is not acted on; sl is sent as its
		// decimal string.
		Request httpRequest = new Request(RequestConstants.TYPE_ACK_MESSAGE, apiHost, "/3.0/ackMessage.do");

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ss", RKCloudManager.getSession());
		params.put("sl", String.valueOf(sl));
		httpRequest.params = params;

		httpRequest.mHttpCallback = NoopHttpCallback.getInstance();

		queue.send(httpRequest);
	}
	
	/**
	 * 主动获取消息
	 */
	public final void getMessage() {
		// Both guards return with only a warning, so nothing is queued and no callback runs.
		if (RKCloudManager.configStore == null) {
			RKCloudLog.w(tag, "getMessage do nothing, because config was null.");
			return;
		}
		
		if (this.apiHost == null) {
			RKCloudLog.w(tag, "getMessage do nothing, because apiHost was null.");
			return;
		}
		
		// Fetches messages after the highest id stored under "key_max_message_id" (0 if never
		// stored), in the fetcher's batch size; e.g. stored 57 and batch 20 send sl=57, l=20.
		long sl = RKCloudManager.configStore.getLong("key_max_message_id", 0L);
		int limit = MessageFetcher.getInstance(context).getBatchSize();
		Request httpRequest = new Request(RequestConstants.TYPE_GET_MESSAGE, apiHost, "/3.0/getMessage.do");

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ss", RKCloudManager.getSession());
		params.put("sl", String.valueOf(sl));
		params.put("l", String.valueOf(limit));

		httpRequest.params = params;
		httpRequest.requesterId = "RKCLOUD_GET_MESSAGE";
		httpRequest.requestType = Request.RequestType.MESSAGE;
		httpRequest.mHttpCallback = NoopHttpCallback.getInstance();

		queue.submitRequest(httpRequest);
	}

	
	public static void clearQueue() {
		queue.initialize();
	}
	

	/**
	 * 异步提交HTTP请求
	 * @param httpRequest	HTTP请求
	 */
	public static void enqueueRequest(Request httpRequest, final int push2rkcd) {
		if (httpRequest.params == null){
			httpRequest.params = new HashMap<String, String>();
		}
		
		httpRequest.params.put("ss", RKCloudManager.getSession());
		httpRequest.params.put("ptype", String.valueOf(push2rkcd));
		queue.send(httpRequest);
	}

	/**
	 * 同步提交HTTP请求
	 * @param httpRequest	HTTP请求
	 * @return	HTTP返回结果
	 */
	public static Result executeRequest(Request httpRequest) {
		if (httpRequest.params == null){
			httpRequest.params = new HashMap<String, String>();
		}

		httpRequest.params.put("ss", RKCloudManager.getSession());
		httpRequest.params.put("ptype", "1");
		return queue.execute(httpRequest);
	}
	
	/**
	 * 取消HTTP请求
	 * @param requesterId	HTTP请求标识
	 */
	public static void cancelRequest(String requesterId) {
		queue.dispatch(requesterId);
	}
	/**
	 * Both host fields get the same new https host, so getProfile and the message calls target it
	 * from now on.
	 */
	public final void setApiHost(String host, int port) {
		defaultHost = new HttpHost(host, port, "https");
		this.apiHost = defaultHost;
	}
}
