/*
 * The join button trims the input and toasts the hint when it is empty; otherwise checkCode runs a
 * JsonTask against the invite-code URL. On success the unit's JSON is written under key "json" in
 * the "inviteUnit" preferences, the same place a login writes its invite unit. A RefreshHomeEvent
 * is then posted and the screen closes with RESULT_OK.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.Model.RefreshHomeEvent;
import com.elnoren.mobile.resource.InviteUnit;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.task.JsonTask;
import com.fanzhou.task.TaskCallback;
import com.fanzhou.to.TData;
import com.fanzhou.util.StringUtils;
import com.fanzhou.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Joins a unit by its invitation code: the server checks the code; a good one makes its unit
 * the home unit (kept in the "inviteUnit" preferences, and the home refreshes), a bad one shows
 * the server's message.
 */
public class InvitationCodeActivity extends Activity {

    private EditText codeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_form);
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.inviteCode_title);
        codeInput = (EditText) findViewById(R.id.etContent);
        codeInput.setHint(R.string.inviteCode_hint);
        TextView join = (TextView) findViewById(R.id.btnOk);
        join.setText(R.string.inviteCode_join);
        join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeInput.getText().toString().trim();
                if (StringUtils.isEmpty(code)) {
                    ToastUtil.showToast(InvitationCodeActivity.this, R.string.inviteCode_hint);
                } else {
                    checkCode(code);
                }
            }
        });
    }

    private void checkCode(String code) {
        new JsonTask<InviteUnit>(this, ApiUrls.getInviteCodeUrl(code), InviteUnit.class, new TaskCallback() {
            @Override
            public void onPostExecute(Object answer) {
                // The answer can arrive after the screen started closing; it is then dropped, so
                // nothing is stored and no event is posted.
                if (isFinishing()) {
                    return;
                }
                // The unchecked cast assumes JsonTask delivers a TData wrapping the InviteUnit
                // class it was given.
                TData<InviteUnit> data = (TData<InviteUnit>) answer;
                // Both result 1 and non-null data are needed; a result of 1 with no data falls
                // through to showing the server's message.
                if (data.getResult() == 1 && data.getData() != null) {
                    getSharedPreferences("inviteUnit", MODE_PRIVATE).edit()
                            .putString("json", JsonHelper.getInstance().toJson(data.getData())).apply();
                    // The event is posted after the unit is saved, so a home screen that re-reads
                    // the preferences on refresh can see the new unit.
                    EventBus.getDefault().post(new RefreshHomeEvent());
                    // RESULT_OK tells a caller that started this for a result that the join
                    // worked; leaving with back gives the default cancelled result.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtil.showToast(InvitationCodeActivity.this, data.getMsg());
                }
            }
        }).execute();
    }
}
