/*
 * Single shared entry point for starting the meeting SDK: init logs in with the given user name
 * and password, on success also starts the meeting module, and reports the outcome as
 * MSG_INIT_DONE to a main-looper handler that forwards it to the handler a screen registered. arg1
 * carries 0 for success or the SDK failure code.
 */
package com.elnoren.mobile.meeting;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.calvodor.multiVoice.RKCloudMeeting;
import com.calvodor.sdkbase.RKCloud;
import com.calvodor.sdkbase.interfaces.InitCallBack;

public class MeetingSdk {
    private static final String TAG = MeetingSdk.class.getSimpleName();

    public static final int MSG_INIT_DONE = 1;

    private static MeetingSdk instance;

    /**
     * Holds one handler at a time; when it is null the result is not forwarded, only logged.
     */
    private Handler callbackHandler;

    public static MeetingSdk getInstance() {
        if (instance == null) {
            instance = new MeetingSdk();
        }
        return instance;
    }

    private MeetingSdk() {

    }

    /**
     * Bound to the main looper so results are handled on the main thread, whatever thread the SDK
     * callbacks run on.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch(msg.what) {
                case MSG_INIT_DONE:
                    if (callbackHandler != null) {
                        // A new message is obtained from the target handler because the incoming
                        // one is recycled after handling.
                        Message message = callbackHandler.obtainMessage();
                        message.what = MSG_INIT_DONE;
                        message.arg1 = msg.arg1;
                        message.sendToTarget();
                    }

                    if (msg.arg1 == 0) {
                        Log.i("zzzz", "");
                    } else {
                        Log.i("zzzz", "");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void setCallbackHandler(Handler handler) {
        callbackHandler = handler;
    }

    public void init(Context context, String username, String password) {
        RKCloud.init(context, username, password, new InitCallBack() {
            @Override
            public void onSuccess() {
                // The meeting module starts before the done message is sent, so the receiver can
                // dial right away.
                RKCloudMeeting.init();

                Message message = mainHandler.obtainMessage();
                message.what = MSG_INIT_DONE;
                message.arg1 = 0;
                message.sendToTarget();
            }

            @Override
            public void onFail(int code) {
                Message message = mainHandler.obtainMessage();
                message.what = MSG_INIT_DONE;
                message.arg1 = code;
                message.sendToTarget();
            }
        });
    }
}
