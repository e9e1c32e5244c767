/*
 * Turns a non-empty page request into a SourceData of type 17, with the raw parameter string
 * stored as its course JSON, and hands it to ForwardHelper2.forward; empty input does nothing.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.webapp.JsProtocol;
import com.fanzhou.ui.WebClient;
import com.fanzhou.util.StringUtils;

@JsProtocol(name = "CLIENT_CHAPTER_TRANSFOR")
public class ChapterTransfer extends BaseJsProtocol {
	public ChapterTransfer(Activity activity, WebClient client) {
		super(activity, client);
	}
	
	@Override
	public void handleRequest(String params) {
		if (!StringUtils.isEmpty(params)) {
			SourceData sourceData = new SourceData();
			sourceData.setSourceType(17);
			sourceData.setCourseJson(params);
			ForwardHelper2.forward(activity,sourceData);
		}
	}
}
