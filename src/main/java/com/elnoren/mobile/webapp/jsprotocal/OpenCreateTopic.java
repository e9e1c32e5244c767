/*
 * Opens the topic-creation screen with the group from the request's "groupInfo" object, parsed
 * into a Group by JsonHelper, plus an optional folder and a "source" value, which defaults to 0. A
 * non-blank folderId becomes a TopicFolder that carries only that id. A blank request returns at
 * once. A missing groupInfo or a non-numeric folderId throws, and the catch only logs it, so no
 * screen opens.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.ui.CreateTopicActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.ui.WebClient;
import com.fanzhou.util.StringUtils;

import org.json.JSONObject;

@JsProtocol(name = "CLIENT_OPEN_CREATE_TOPIC")
public class OpenCreateTopic extends BaseJsProtocol {
	public static final int DEFAULT_FLAG = 1;
	
	public OpenCreateTopic(Activity activity, WebClient client) {
		super(activity, client);
	}

	@Override
	public void handleRequest(String params) {
		try{
			if (StringUtils.isBlank(params)) {
				return;
			}
			JSONObject obj = new JSONObject(params);
			String folderId = obj.optString("folderId");		
			JSONObject groupInfoDic = obj.optJSONObject("groupInfo");
			int source = obj.optInt("source", 0);
			JsonHelper json = JsonHelper.getInstance();
			Group groupInfo = json.fromJson(groupInfoDic.toString(), Group.class);
			Intent intent = new Intent(activity, CreateTopicActivity.class);
			Bundle arguments = new Bundle();
			arguments.putParcelable("groupInfo", groupInfo);
			if (!StringUtils.isBlank(folderId)) {
				TopicFolder topicFolder = new TopicFolder();
				// Integer.valueOf throws on text that is not a number, which ends the request
				// through the catch below.
				topicFolder.setId(Integer.valueOf(folderId));
				arguments.putParcelable("folder", topicFolder);
			}
			arguments.putInt("source", source);
			intent.putExtra("args", arguments);
			activity.startActivity(intent);
		}catch (Exception e) {
			e.printStackTrace();
		}

	}
}
