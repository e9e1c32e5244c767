/*
 * Search screen for replies. Each search adds a ReplyListFragment, given from=1 and the search
 * text, onto the fragment_search container and onto the back stack, so Back returns to the
 * previous results. It also passes a successful reply result on to its own caller.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.ui.ReplyListFragment;
import com.elnoren.mobile.app.BaseSearchActivity;

public class MyReplySearcherActivity extends BaseSearchActivity {

    private ReplyListFragment resultFragment;
    private static final int REQUEST_CODE_REPLY = 0xff25;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // searchType is assigned before super.onCreate is called, so it already holds 18 while the
        // base class's onCreate runs.
        searchType = 18;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void search(String searchContent) {
        Bundle args = new Bundle();
        args.putInt("from", 1);
        args.putString("searchContent", searchContent);
        resultFragment = ReplyListFragment.newInstance(args);
        // commitAllowingStateLoss lets the transaction go through even after the activity's state
        // has been saved, at the cost that it may be lost if the activity is later restored.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_search, resultFragment)
                .addToBackStack(getClass().getName())
                .commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reply that comes back done is passed on to this activity's caller, and the search
        // screen closes; a cancelled one leaves the search open.
        if (requestCode == REQUEST_CODE_REPLY && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
