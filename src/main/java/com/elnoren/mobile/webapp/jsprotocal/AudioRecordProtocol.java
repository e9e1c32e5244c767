/*
 * Opens the audio recording screen for the web page and returns what was recorded as JSON.
 * handleCall reads the "from" value into the source field, and startRecord launches
 * AudioRecordActivity for a result with request code 101. onActivityResult then uses that same
 * field to decide how to read the reply. Source 1 expects cloud data under "resultData"; any other
 * value expects an Attachment under "attachment".
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.clouddisk.ThirdCloudData;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.note.ui.AudioRecordActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.StringUtils;
import com.fanzhou.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(name = "CLIENT_AUDIO_RECORD")
public class AudioRecordProtocol extends BaseJsProtocol {

    private int requestCode = 101;
    /**
     * Shared between the call and its result: onActivityResult reads it later, so it must still
     * hold the value used to start the recorder.
     */
    int source=0;

    public AudioRecordProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        if (!StringUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                 // A missing "from" gives 0. If data is empty or not valid JSON, source keeps the
                 // value from the previous call.
                 source = jsonObject.optInt("from", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        startRecord(source);
    }

    private void startRecord(int source) {
        Intent intent = new Intent(activity, AudioRecordActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("from",source);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
        // Zero animation ids turn off the window transition as the recorder opens; onExit does the
        // same when leaving.
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void onExit() {
        activity.overridePendingTransition(0, 0);
        super.onExit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this protocol's request code with RESULT_OK is handled, so a cancelled recording
        // sends nothing back.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if(source==1){
                    Bundle bundleExtras = data.getExtras();
                    if(bundleExtras!=null){

                       ThirdCloudData thirdCloudData = bundleExtras.getParcelable("resultData");
                       if(thirdCloudData!=null){
                           sendCloudData(thirdCloudData);
                       }
                    }
                }else {
                    Attachment attachment = data.getParcelableExtra("attachment");
                    if (attachment != null) {
                        sendResult(JsonHelper.getInstance().toJson(attachment));
                    }
                }
            }
        }
    }

    /**
     * Sends html, size and duration as one JSON object. If building it throws, the exception is
     * dropped and no result reaches the page.
     */
    private void sendCloudData(ThirdCloudData thirdCloudData) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("html",thirdCloudData.getHtml());
            obj.put("size",thirdCloudData.getSize());
            obj.put("duration",thirdCloudData.getDuration());
            sendResult(obj.toString());
        } catch (Exception e) {
        }
    }
}
