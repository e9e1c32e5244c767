/*
 * Returns the user home, stepping back through a stack of web pages that were opened as new pages.
 * A page started with isNewWebPage finishes with RESULT_OK and puts its protocol name in
 * "protocalName". Its parent sees that name in onActivityResult and runs goBack in turn. This
 * repeats until a page that is not a new page calls backToHome on its WebClient.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.JsProtocol;
import com.fanzhou.ui.WebClient;

@JsProtocol(name = "CLIENT_BACK_HOME")
public class BackHomeProtocol extends BaseJsProtocol{

    public BackHomeProtocol(Activity activity,WebClient webClient) {
        super(activity,webClient);
    }

    @Override
    public void handleCall(String data) {
        goBack();
    }

    public void goBack() {
        Intent intent = getActivity().getIntent();
        boolean isNewWebPage = intent != null ? intent.getBooleanExtra("isNewWebPage", false) : false;
        if (isNewWebPage) {
            Intent it = new Intent();
            it.putExtra("protocalName", getProtocolName());
            getActivity().setResult(Activity.RESULT_OK, it);
            getActivity().finish();
        } else {
           client.backToHome();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request and result codes are not checked; only a returned name accepted by
        // matchesProtocol continues the chain.
        if (data != null) {
            String protocolName = data.getStringExtra("protocalName");
            if (matchesProtocol(protocolName)) {
                goBack();
            }
        }
    }
}
