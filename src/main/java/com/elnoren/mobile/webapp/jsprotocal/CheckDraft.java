/*
 * Answers the page's draft query for a category by sending back {"has_draft":1} when NoteDraftDao
 * returns at least one draft for the given cateID, else {"has_draft":0}. Repeated fast taps, empty
 * parameters and a blank cateID end the request with no reply, and malformed JSON is only logged.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.note.dao.NoteDraftDao;
import com.elnoren.mobile.webapp.JsProtocol;
import com.fanzhou.ui.WebClient;
import com.fanzhou.util.StringUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(name = "CLIENT_NOTE_CHECK_DRAFT")
public class CheckDraft extends BaseJsProtocol {
	private NoteDraftDao draftManager;

	public CheckDraft(Activity activity, WebClient client) {
		super(activity, client);
		draftManager = NoteDraftDao.getInstance(activity);
	}

	@Override
	public void handleRequest(String params) {
		// A rapid repeat call is dropped before any parsing, so the page gets no reply for it.
		if (CommonUtils.isFastClick()) {
			return;
		}
		if (StringUtils.isEmpty(params)) {
			return;
		}
		try {
			JSONObject json = new JSONObject(params);
			String cateID = json.optString("cateID");
			String chapterID = json.optString("chapterID");// 当前章节id
			if (StringUtils.isBlank(cateID)) {
				return;
			}
			int has_draft = 0;
			// A null list and an empty list both leave has_draft at 0.
			List drafts = draftManager.getDrafts(5, cateID);
			if (drafts != null && !drafts.isEmpty()) {
				has_draft = 1;
			}
			String result = "{\"has_draft\":" + has_draft + "}";
			sendResult(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
