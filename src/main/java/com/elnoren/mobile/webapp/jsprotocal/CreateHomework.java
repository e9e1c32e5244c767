/*
 * Opens the homework-creation screen for the course and class list the page passes in, and reloads
 * the page when that screen returns RESULT_OK. The class list is turned from its JSON array into
 * an ArrayList of Clazz with Gson's TypeToken, then bundled with the course id under the "args"
 * extra. A missing courseid, an empty or missing clazzList, or bad JSON opens nothing. The request
 * code is computed once from the protocol name, so the result can be matched later in
 * onActivityResult.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.notify.ui.CreateHomeWorkActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.ui.WebClient;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(name = "CLIENT_CREATE_HOMEWORK")
public class CreateHomework extends BaseJsProtocol {

	/**
	 * Shifting the name's hash right by 17 keeps the code within -16384 to 16383, a narrower range
	 * than the full hash.
	 */
	private static int REQUEST_CODE = "CLIENT_CREATE_HOMEWORK".hashCode() >> 17;
	
	public CreateHomework(Activity activity, WebClient client) {
		super(activity, client);
	}

	@Override
	public void handleRequest(String params) {
		createHomework(params);
	}

	private void createHomework(String params) {
		if (TextUtils.isEmpty(params)){
			return;
		}
		try {
			
			JSONObject args = new JSONObject(params);
			String courseid = args.optString("courseid");
			if(TextUtils.isEmpty(courseid)){
				return;
			}
			JSONArray clazzListArr = args.optJSONArray("clazzList");
			if(clazzListArr == null || clazzListArr.length() == 0){
				return;
			}

			// A TypeToken keeps the generic element type so Gson builds Clazz objects, not generic
			// maps.
			Type clazzType = new TypeToken<ArrayList<Clazz>>() {}.getType();
			ArrayList<Clazz> clazzList = (ArrayList<Clazz>)JsonHelper.getInstance().fromJson(clazzListArr.toString(),clazzType);

			Intent intent = new Intent(activity, CreateHomeWorkActivity.class);
			Bundle data = new Bundle();
			data.putSerializable("clazzList", clazzList);
			data.putString("courseid", courseid);
			data.putInt("mFrom", 1);
			intent.putExtra("args", data);
			startForResult(intent,REQUEST_CODE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this screen's successful result reloads the page; cancels and other request codes
		// leave it as is.
		if(requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK){
			client.reload();
		}
	}
}
