/*
 * Stores the page's non-empty parameter string as the host activity's RESULT_OK result under the
 * "value" extra; empty input leaves the result as it was. The activity is not finished here, so
 * the result is delivered whenever it closes.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.JsProtocol;
import com.fanzhou.ui.WebClient;
import com.fanzhou.util.StringUtils;

@JsProtocol(name = "CLIENT_WEB_EXTRAINFO")
public class WebExtraInfo extends BaseJsProtocol {
	
	public static final String SELECT_CLOUDRES_ACTION = "CX_SELECT_CLOUDRES";
	
	private static final String SELECT_RESLIB_ACTION = "CX_SELECT_RESLIB";
	
	public WebExtraInfo(Activity activity, WebClient client) {
		super(activity, client);
	}

	@Override
	public void handleRequest(String params) {
		if(!StringUtils.isEmpty(params)){
			Intent intent = new Intent();
			intent.putExtra("value", params);
			activity.setResult(Activity.RESULT_OK, intent);
		}
	}

}
