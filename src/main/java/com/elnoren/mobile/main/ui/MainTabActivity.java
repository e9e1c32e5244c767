package com.elnoren.mobile.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.account.LoginActivity;
import com.elnoren.mobile.login.LoginManager;

/**
 * The launcher: a tab bar over one content area, hosting the app's top-level screens. With
 * nobody logged in it brings up the login page.
 */
public class MainTabActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        if (!LoginManager.getInstance(this).isLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }
}
