package com.elnoren.mobile.clouddisk.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.app.BaseFragment;

/**
 * Picks a disk folder, or moves entries into one: FolderSelectHostFragment with this screen's
 * extras (mode 32919 save-to / 32920 pick, answered with "folder"; 32921 moves "moveList" out
 * of "parentItem"). Back goes up a folder first.
 */
public class CloudChooseFolderActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, FolderSelectHostFragment.newInstance(args)).commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_container);
        if (!(fragment instanceof BaseFragment) || !((BaseFragment) fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }
}
