/*
 * Opens the seat-choosing screen every time the page asks; the request parameters are ignored.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.reserveseat.ui.ChooseSeatMainActivity;
import com.fanzhou.ui.WebClient;

@JsProtocol(name="CLIENT_OPEN_CHOOSE_SEAT")
public class OpenChooseSeat extends BaseJsProtocol {

	public OpenChooseSeat(Activity activity, WebClient client) {
		super(activity, client);
	}

	@Override
	public void handleRequest(String params) {
		Intent intent = new Intent(activity,ChooseSeatMainActivity.class);
		activity.startActivity(intent);
	}
}
