package com.elnoren.mobile.live;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.login.LoginManager;

/**
 * The host's live protocol, shown before the first own live: agreeing keeps the agreement for
 * the user (preferences "liveProtocol", "status_" + user id = 1) and answers RESULT_OK; declining
 * or going back answers RESULT_CANCELED.
 */
public class LiveProtocolActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_protocol);
        setResult(RESULT_CANCELED);
        findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = getSharedPreferences("liveProtocol", MODE_PRIVATE);
                preferences.edit().putInt("status_" + LoginManager.getInstance(LiveProtocolActivity.this)
                        .getUserInfo().getId(), 1).apply();
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.btn_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
