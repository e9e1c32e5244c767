/*
 * Hosts five top-level screens under a tab bar built in code. On creation it starts the account
 * service, then either builds the tabs when someone is logged in or opens the login screen. A
 * later intent builds the tabs if they are still missing and the user is now logged in. Tab
 * fragments are created on first selection, tagged "tab" plus their index so they can be found
 * after the activity is recreated, and switched by hide and show so each keeps its state. The
 * field current drives reselection, back handling and result forwarding.
 */
package com.elnoren.mobile.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.account.LoginActivity;
import com.elnoren.mobile.activity.DoodleLoader;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.clouddisk.ui.CloudDiskContainerFragment;
import com.elnoren.mobile.contacts.ContactsFragment;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.mobile.main.Model.BackTopEvent;
import com.elnoren.mobile.note.ui.NoteListFragment;
import com.elnoren.mobile.resource.ResCourseFragment;
import com.elnoren.mobile.resource.home.HomeFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * The launcher: a tab bar over one content area, hosting the app's top-level screens. With
 * nobody logged in it brings up the login page; the tabs come once someone is logged in.
 * Tapping the shown tab again scrolls it back to its top.
 */
public class MainTabActivity extends FragmentActivity {

    /**
     * One slot per tab, in bar order; a slot stays null until that tab is first selected or a
     * fragment with its tag is found after recreation.
     */
    private final Fragment[] tabs = new Fragment[5];
    /**
     * -1 means no tab has been shown yet, that is, the tabs are not built.
     */
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        startService(new Intent(this, AccountService.class));
        if (LoginManager.getInstance(this).isLoggedIn()) {
            showTabs();
            DoodleLoader.show(this);
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // current < 0 means the tabs were never built, e.g. the activity was opened before login.
        // This guard also keeps a second call from adding the bar's tab views again.
        if (current < 0 && LoginManager.getInstance(this).isLoggedIn()) {
            showTabs();
        }
    }

    private void showTabs() {
        ViewGroup bar = (ViewGroup) findViewById(R.id.main_tab_bar);
        int[] titles = {R.string.tab_home, R.string.tab_my_courses, R.string.tab_contacts, R.string.tab_notes,
                R.string.tab_cloud_disk};
        for (int i = 0; i < titles.length; i++) {
            final int index = i;
            TextView tab = new TextView(this);
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            // A width of 0 with weight 1 shares the bar's width equally among the tabs.
            tab.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            bar.addView(tab);
        }
        // Fragments restored by the system after recreation are all hidden first, so select(0)
        // leaves only the home tab visible. No new fragments are created here.
        FragmentTransaction restore = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
            if (tabs[i] != null) {
                restore.hide(tabs[i]);
            }
        }
        restore.commit();
        // current is -1 on every call here, so this switches to the home tab rather than posting a
        // scroll-back event.
        select(0);
    }

    private Fragment create(int index) {
        // Index to screen: 0 home, 1 courses, 2 contacts, 3 notes, 4 cloud disk, matching the
        // titles in showTabs; any other index gets home.
        if (index == 4) {
            return new CloudDiskContainerFragment();
        }
        if (index == 3) {
            return NoteListFragment.newInstance(new Bundle());
        }
        if (index == 2) {
            return new ContactsFragment();
        }
        if (index == 1) {
            Fragment courses = ResCourseFragment.newInstance();
            courses.setArguments(new Bundle());
            return courses;
        }
        return HomeFragment.newInstance();
    }

    private void select(int index) {
        // Tapping the tab already shown only posts its index, so that tab can scroll back to its
        // top.
        if (index == current) {
            EventBus.getDefault().post(new BackTopEvent(index));
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(tabs[current]);
            notifyShown(tabs[current], false);
        }
        // A newly added fragment is not sent notifyShown; only one brought back with show is.
        if (tabs[index] == null) {
            tabs[index] = create(index);
            transaction.add(R.id.main_container, tabs[index], "tab" + index);
        } else {
            transaction.show(tabs[index]);
            notifyShown(tabs[index], true);
        }
        transaction.commit();
        current = index;
        ViewGroup bar = (ViewGroup) findViewById(R.id.main_tab_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            ((TextView) bar.getChildAt(i)).setTextColor(i == index ? 0xFF0099FF : 0xFF666666);
        }
    }

    private static void notifyShown(Fragment fragment, boolean shown) {
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onVisibilityChanged(shown);
        }
    }

    /** Back goes to the shown tab first (a level up in it, say). */
    @Override
    public void onBackPressed() {
        // The shown tab gets the first chance at back. It falls through to the activity when no
        // tab is shown, when the tab is not a BaseFragment, or when the tab returns false.
        if (current < 0 || !(tabs[current] instanceof BaseFragment) || !((BaseFragment) tabs[current]).onBackPressed()) {
            super.onBackPressed();
        }
    }

    /** The tabs start screens through this activity; their answers go to the shown tab. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes with any of the high 16 bits set are the support library's marking of a fragment's
        // own requests, which super has already routed. Only the activity's own 16-bit codes are
        // forwarded to the shown tab.
        if (current >= 0 && (requestCode & 0xffff0000) == 0) {
            tabs[current].onActivityResult(requestCode, resultCode, data);
        }
    }
}
