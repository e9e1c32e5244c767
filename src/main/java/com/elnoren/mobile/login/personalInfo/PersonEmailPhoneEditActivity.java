package com.elnoren.mobile.login.personalInfo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.fanzhou.util.ToastUtil;

/**
 * Binds the logged-in user's phone (editType 2) or e-mail (editType 1): extra "args" holds
 * "userInfo", "editType" and the current "phone" or "email"; saving keeps it on the user.
 */
public class PersonEmailPhoneEditActivity extends BaseActivity {
    private int editType;
    private EditText valueEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        String value = valueEdit.getText().toString().trim();
        if (TextUtils.isEmpty(value)) {
            ToastUtil.showToast(this, R.string.topic_not_empty);
            return;
        }
        LoginManager loginManager = LoginManager.getInstance(this);
        UserInfo user = loginManager.getUserInfo();
        if (editType == 2) {
            user.setPhone(value);
        } else {
            user.setEmail(value);
        }
        loginManager.setUserInfo(user);
        finish();
    }
}
