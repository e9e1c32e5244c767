/*
 * Loads the logged-in user's replies once through a DataLoader and shows each as a two-line text
 * row. onCreateView builds the URL from the user's puid and the "from" and "searchContent"
 * arguments and starts loader 0. The loader's background callback checks the reply status and
 * turns the JSON "data" array into strings, and onLoadFinished copies them into the list the
 * ArrayAdapter shows, or toasts the message on failure.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.login.LoginManager;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user's replies (arguments: "from" 1 for the user's own, "searchContent" the
 * keywords they must hold), each shown with the topic it answers.
 */
public class ReplyListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Result> {

    /**
     * The ArrayAdapter holds this very list, so onLoadFinished refills it in place instead of
     * replacing it.
     */
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView emptyView;

    public static ReplyListFragment newInstance(Bundle args) {
        ReplyListFragment fragment = new ReplyListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reply_list, container, false);
        ListView listView = (ListView) view.findViewById(R.id.lvReply);
        emptyView = (TextView) view.findViewById(R.id.tvEmpty);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        Bundle args = new Bundle();
        // A missing "from" argument reads as 0.
        args.putString("apiUrl", ApiUrls.getMyRepliesUrl(LoginManager.getInstance(getActivity()).getUserInfo().getPuid(),
                getArguments().getInt("from"), getArguments().getString("searchContent")));
        // initLoader reuses an existing loader with id 0, so a recreated view gets the loaded
        // result again without a new request.
        getLoaderManager().initLoader(0, args, this);
        return view;
    }

    @Override
    public Loader<Result> onCreateLoader(int id, Bundle args) {
        DataLoader loader = new DataLoader(getActivity(), args);
        loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
            @Override
            public void onCompleteInBackground(Context context, int id, Result result) {
                JSONObject reply = DataParser.parseResultStatus(context, result);
                // On any status but 1 the data stays unset and onLoadFinished shows the result's
                // message instead.
                if (result.getStatus() != 1) {
                    return;
                }
                List<String> found = new ArrayList<>();
                JSONArray list = reply.optJSONArray("data");
                // A reply without a "data" array gives an empty list.
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    // Missing fields read as empty strings, so a row can be just a line break.
                    found.add(item.optString("content") + "\n" + item.optString("topicTitle"));
                }
                result.setData(found);
            }
        });
        return loader;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onLoadFinished(Loader<Result> loader, Result result) {
        if (result.getStatus() != 1) {
            ToastUtil.showToast(getActivity(), result.getMessage());
            return;
        }
        rows.clear();
        // The cast holds because the background callback stored a List<String> for status 1.
        rows.addAll((List<String>) result.getData());
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<Result> loader) {
    }
}
