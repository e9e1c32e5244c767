/*
 * onCreate builds the form in code, and editType picks which argument fills the field. save checks
 * the trimmed value and posts uid plus phone or e-mail on a new thread. It then returns to the UI
 * thread to either keep the value or toast the server's message. keep updates and stores the
 * logged-in user through LoginManager, then finishes.
 */
package com.elnoren.mobile.login.personalInfo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.fanzhou.util.HttpUtils;
import com.fanzhou.util.ToastUtil;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.List;

/**
 * Binds the logged-in user's phone (editType 2) or e-mail (editType 1): extra "args" holds
 * "userInfo", "editType" and the current "phone" or "email"; saving binds it on the server, and
 * once the server accepted it the logged-in user keeps it.
 */
public class PersonEmailPhoneEditActivity extends BaseActivity {
    private int editType;
    private EditText valueEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "args" bundle throws here; a missing "editType" reads as 0, and every value
        // other than 2 is treated as e-mail.
        Bundle args = getIntent().getBundleExtra("args");
        editType = args.getInt("editType");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        valueEdit = new EditText(this);
        valueEdit.setText(args.getString(editType == 2 ? "phone" : "email"));
        Button saveButton = new Button(this);
        saveButton.setText(R.string.ok);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        layout.addView(valueEdit);
        layout.addView(saveButton);
        setContentView(layout);
    }

    private void save() {
        final String value = valueEdit.getText().toString().trim();
        if (TextUtils.isEmpty(value)) {
            ToastUtil.showToast(this, R.string.topic_not_empty);
            return;
        }
        // The form key follows editType like the prefill; for example, editType 2 sends uid and
        // phone, and editType 1 sends uid and email.
        final List<BasicNameValuePair> form = ApiUrls.buildParams(new String[]{"uid", editType == 2 ? "phone" : "email"},
                new Object[]{ApiUrls.getUid(this), value});
        new Thread(new Runnable() {
            @Override
            public void run() {
                String message;
                boolean bound = false;
                try {
                    JSONObject reply = new JSONObject(HttpUtils.post(ApiUrls.getBindAccountUrl(), form));
                    // Only result 1 counts as bound; the message comes from "msg" on success and
                    // "errorMsg" otherwise, and an exception's message (which may be null) is
                    // shown instead.
                    bound = reply.optInt("result") == 1;
                    message = reply.optString(bound ? "msg" : "errorMsg");
                } catch (Exception e) {
                    message = e.getMessage();
                }
                // The anonymous Runnable below can only capture final locals, so the outcome is
                // copied into these before crossing to the UI thread.
                final boolean accepted = bound;
                final String shown = message;
                // keep changes the stored user and calls finish, so both outcomes are handled on
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (accepted) {
                            keep(value);
                        } else {
                            ToastUtil.showToast(PersonEmailPhoneEditActivity.this, shown);
                        }
                    }
                });
            }
        }).start();
    }

    /** Keeps on the logged-in user what the server bound. */
    private void keep(String value) {
        LoginManager loginManager = LoginManager.getInstance(this);
        // keep relies on someone being logged in, since getUserInfo gives null when nobody is.
        UserInfo user = loginManager.getUserInfo();
        if (editType == 2) {
            user.setPhone(value);
        } else {
            user.setEmail(value);
        }
        // Changing the object alone would last only in memory; setUserInfo also writes it to the
        // preferences so it survives a restart.
        loginManager.setUserInfo(user);
        finish();
    }
}
