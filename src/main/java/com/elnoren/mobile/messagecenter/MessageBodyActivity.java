/*
 * Shows the full content of a message that arrives in the intent as a MessageProfile under "msg".
 * onCreate uses the MessageBodyCache copy when one exists, and otherwise fetches the body from the
 * server on a worker thread. Both paths end in showBody; the server path reaches it through
 * MessageHandler. showBody parses the stored body as JSON and hands its content to a
 * WebAppViewerFragment as HTML or as a URL, depending on the type id.
 */
package com.elnoren.mobile.messagecenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.mobile.app.BaseActivity;
import com.fanzhou.util.NetworkUtils;

import org.json.JSONObject;

/**
 * 加载并显示消息的详细内容
 *
 */
public class MessageBodyActivity extends BaseActivity {
	private static final String TAG = MessageBodyActivity.class.getSimpleName();
	
	private MessageProfile profile;
	private MessageBodyCache bodyCache;
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_body);
		
		bodyCache = new MessageBodyCache(this);
		// Created in onCreate on the main thread, so handleMessage, and with it showBody after a
		// fetch, runs there.
		handler = new MessageHandler();
		
		//获取消息
		profile = (MessageProfile) getIntent().getSerializableExtra("msg");
		
		//检查缓存，如果消息内容已经缓存在本地，则直接加载本地缓存
		MessageBody body = bodyCache.getBody(profile.getId());
		// A null from the cache means no stored body. Only non-blank bodies are ever inserted, so
		// blank or failed loads are fetched again the next time the message is opened.
		if(body == null){
			loadBodyFromServer();
		} else{
			showBody(body);
		}
	}
	
	/**
	 * 从服务器下载消息的详细内容
	 */
	private void loadBodyFromServer() {		
        // The device id is sent as part of the request URL; API 29+ keeps it from apps.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String id;
        try {
            id = tm.getDeviceId();
        } catch (SecurityException e) { // API 29+ keeps the device id from apps
            id = "";
        }
        final String deviceId = id;
        
        final String url = ApiUrls.getMessageBodyUrl(this, profile.getId(), deviceId);
        
        // The HTTP call runs off the main thread. Every reply, including empty ones, posts
        // MSG_BODY_READY and exceptions post MSG_ERROR, so the UI updates through the handler.
        final Thread loadThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The body carries the ids from the profile whatever the reply is, so every posted
				// MessageBody has the type id that showBody switches on.
				MessageBody body = new MessageBody();
				body.setCateId(profile.getCategory().getId());
				body.setMsgId(profile.getId());
				body.setTypeId(profile.getTypeid());
				
				try {
					String response = NetworkUtils.fetchString(url);
					if(response == null || response.trim().equals("")){
						body.setBody("");
						handler.obtainMessage(MessageHandler.MSG_BODY_READY,
								body).sendToTarget();
					} else{
						JSONObject rootObj = new JSONObject(response);
						// A result other than 1, or no result, puts errorMsg into the body.
						// showBody then parses that text as JSON, and text that is not a JSON
						// object ends in its catch with the no_data toast. Such bodies are not
						// cached.
						if(rootObj.optInt("result", 0) != 1){
							body.setBody(rootObj.optString("errorMsg", ""));
							handler.obtainMessage(MessageHandler.MSG_BODY_READY,
									body).sendToTarget();
						} else{
							JSONObject msgObj = rootObj.optJSONObject("msg");
							if(msgObj == null){
								body.setBody("");
								handler.obtainMessage(MessageHandler.MSG_BODY_READY,
										body).sendToTarget();
							} else{
								String b = msgObj.optString("body", "");
								body.setBody(b);
								
								if(b != null && !b.trim().equals("")){
									//内容非空时才缓存
									bodyCache.insertBody(body);
								}
			
								handler.obtainMessage(MessageHandler.MSG_BODY_READY,
										body).sendToTarget();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(MessageHandler.MSG_ERROR,
							getString(R.string.loading_failed)).sendToTarget();
				}
			}
		});
        //开始从服务器下载内容
        loadThread.start();
	}
	
	/**
	 * 显示消息的详细内容
	 * @param body
	 */
	private void showBody(MessageBody body) {
		try {
			WebViewerParams params = new WebViewerParams();
			params.setTitle(profile.getCategory().getName());
			params.setUseClientTool(1);
			
			// A blank body posts the no_data toast but still falls through to the commit below, so
			// the fragment opens with only the title set.
			if(body == null || body.getBody() == null || body.getBody().trim().equals("")){
				handler.obtainMessage(MessageHandler.MSG_ERROR,
						getString(R.string.no_data)).sendToTarget();
			} else{
				JSONObject contentObj = new JSONObject(body.getBody());
				String content = "";
				if(contentObj.has("content")){
					content = contentObj.getString("content");
				}
				//8:HTML; 7:URL
				if(body.getTypeId() == 8){
					params.setHtml(content);
				} else if(body.getTypeId() == 7){
					params.setUrl(content);
				}
			}
			
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.container,
							WebAppViewerFragment.newInstance(params))
			.commit();
		} catch (Exception e) {
			e.printStackTrace();
			handler.obtainMessage(MessageHandler.MSG_ERROR,
					getString(R.string.no_data)).sendToTarget();
		}
	}
	
	/**
	 * Runs on the looper of the thread that created it. MSG_BODY_READY carries a MessageBody and
	 * MSG_ERROR carries a String to show as a toast.
	 */
	private class MessageHandler extends Handler{
		public static final int MSG_BODY_READY = 1;
		public static final int MSG_ERROR = 2;
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_BODY_READY:
				MessageBody body = (MessageBody) msg.obj;
				if(body != null){
					showBody(body);
				}
				break;
			case MSG_ERROR:
				if(msg.obj != null && String.class.isInstance(msg.obj)){
					Toast.makeText(MessageBodyActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		}
	}
}
