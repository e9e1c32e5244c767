package com.elnoren.mobile.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.R;

/**
 * A screen holding one fragment: the class named by the "fragment" extra, given the intent's
 * extras as its arguments. Back goes to the fragment first.
 */
public class FragmentHostActivity extends BaseActivity {

    public static final String EXTRA_FRAGMENT = "fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
            Fragment fragment = Fragment.instantiate(this, args.getString(EXTRA_FRAGMENT), args);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_container);
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
