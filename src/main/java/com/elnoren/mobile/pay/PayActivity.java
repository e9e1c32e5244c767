package com.elnoren.mobile.pay;

import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;

/**
 * The payment screen: shows PayFragment with the Intent's extras as its arguments (money in
 * cents, orderInfo, category, orderTitle, prize_sign, toUid and a red packet's id) and answers
 * RESULT_OK once the order is paid.
 */
public class PayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        if (savedInstanceState == null) {
            PayFragment fragment = new PayFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commit();
        }
    }
}
