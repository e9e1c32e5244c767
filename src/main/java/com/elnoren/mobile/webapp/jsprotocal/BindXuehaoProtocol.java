/*
 * Opens the unit binding dialog screen with the bind and ignore URLs sent by the page, then closes
 * the current activity.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.login.ui.BinderUnitDialogActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.fanzhou.util.StringUtils;
import com.fanzhou.ui.WebClient;

import org.json.JSONObject;

@JsProtocol(name = "CLIENT_BIND_XUEHAO")
public class BindXuehaoProtocol extends BaseJsProtocol {

    public BindXuehaoProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        if (!StringUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // optString yields an empty string for a missing key, so both URLs are passed on
                // even when absent. Invalid JSON is only logged, and nothing opens.
                String bindUrl = jsonObject.optString("bindUrl");
                String ignoreUrl = jsonObject.optString("ignoreUrl");
                openBindDialog(ignoreUrl, bindUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void openBindDialog(String ignoreUrl, String bindUrl) {
        Intent intent = new Intent(activity, BinderUnitDialogActivity.class);
        // The URLs go inside a nested "args" bundle together with account type 0, while animation
        // type -1 sits directly on the intent.
        intent.putExtra("animType", -1);
        Bundle args = new Bundle();
        args.putString("ignoreUrl", ignoreUrl);
        args.putInt("accountType", 0);
        args.putString("bindUrl", bindUrl);
        intent.putExtra("args", args);
        activity.startActivity(intent);
        // The current activity finishes right after the dialog screen starts, so it does not
        // remain beneath it.
        activity.finish();
    }
}
