/*
 * Sends one source item to a group or notebook the user picks, with two loaders sharing the same
 * callbacks. onCreate checks the source and login, then starts the destinations loader; its
 * background parse turns the reply into SourceCircle and SourceNotebook objects, which are shown
 * as labelled rows. send() builds a multipart body for the picked row and stores it in entity
 * before restarting the send loader, which onCreateLoader hands that body. onLoadFinished destroys
 * each finished loader, then either fills the list or reports success and closes.
 */
package com.elnoren.mobile.forward;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.user.UserInfo;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.ToastUtil;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The forward screen: the user's groups and notebooks loaded from the server, one picked, and what
 * is forwarded (a note, cloud-disk file, chapter or the attachments it carries) sent there as the
 * card ForwardHelper makes of it, with the user's words. RESULT_OK once the server holds it.
 */
public class ForwardActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Result> {

    /**
     * Intent key under which the caller passes the SourceData to forward.
     */
    public static final String EXTRA_SOURCE_DATA = "sourceData";

    /**
     * onCreateLoader builds the destination list for this id and treats any other id as a send.
     */
    private static final int LOADER_DESTINATIONS = 0;
    private static final int LOADER_SEND = 1;

    private SourceData sourceData;
    private UserInfo user;
    private EditText contentView;
    private ListView destinationView;
    private ArrayAdapter<String> adapter;
    /** The groups (SourceCircle) and notebooks (SourceNotebook) in the list's order. */
    private final List<Parcelable> destinations = new ArrayList<Parcelable>();
    /**
     * Request body for the next send. send() sets it before restartLoader, and onCreateLoader
     * reads it, so it must be assigned before the send loader is created.
     */
    private MultipartEntity entity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward);
        sourceData = getIntent().getParcelableExtra(EXTRA_SOURCE_DATA);
        user = LoginManager.getInstance(this).getUserInfo();
        // Both the item and a logged-in user are needed to build any request, so the screen closes
        // if either is missing.
        if (sourceData == null || user == null) {
            finish();
            return;
        }
        sourceData.setUser(user);
        contentView = (EditText) findViewById(R.id.etContent);
        destinationView = (ListView) findViewById(R.id.lvDestination);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, new ArrayList<String>());
        destinationView.setAdapter(adapter);
        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls.getForwardDestinationsUrl(user.getId(), user.getPuid()));
        getSupportLoaderManager().initLoader(LOADER_DESTINATIONS, args, this);
    }

    private void send() {
        int position = destinationView.getCheckedItemPosition();
        // With no row checked, the user is asked to pick a destination and nothing is sent.
        if (position == ListView.INVALID_POSITION) {
            ToastUtil.showToast(this, R.string.forward_pick_destination);
            return;
        }
        ForwardHelper helper = ForwardHelper.getInstance();
        ForwardParams params = new ForwardParams();
        params.setAttachmentList(ForwardHelper2.attachmentsOf(sourceData));
        // a note of the list has no share address yet, so its card is made from the note itself
        Resource resource = sourceData.getSourceType() == 2
                ? helper.fromNote(sourceData.getNoteInfo(), this) : helper.buildResource(sourceData, params);
        // A null card means this kind of source cannot be forwarded. The check comes before either
        // branch, so neither branch sends without a card.
        if (resource == null) {
            ToastUtil.showToast(this, R.string.forward_unsupported);
            return;
        }
        String content = contentView.getText().toString().trim();
        // The row position indexes destinations directly, because the adapter was filled from that
        // list in the same order.
        Parcelable destination = destinations.get(position);
        Charset utf8 = Charset.forName("UTF-8");
        String url;
        try {
            // A group forward uses the helper's multipart body plus the comma-joined circle ids,
            // the source type and the comment; the card built above is only checked, not added. A
            // notebook forward builds a fresh body with the user id, the notebook cid, the comment
            // and the card as JSON.
            if (destination instanceof SourceCircle) {
                DestinationInfo4Group info = new DestinationInfo4Group();
                info.setSource_type(sourceData.getSourceType());
                info.setSource_circles(Collections.singletonList((SourceCircle) destination));
                FormParams4Group form = new FormParams4Group();
                form.setContent(content);
                form.setDestinationInfo(info);
                entity = helper.buildMultipartEntity(user, sourceData, params);
                if (entity == null) {
                    ToastUtil.showToast(this, R.string.forward_unsupported);
                    return;
                }
                entity.addPart("circleIds", new StringBody(circleIds(form.getDestinationInfo()), utf8));
                entity.addPart("sourceType", new StringBody(String.valueOf(info.getSource_type()), utf8));
                entity.addPart("comment", new StringBody(form.getContent(), utf8));
                url = ApiUrls.getForwardToGroupUrl();
            } else {
                DestinationInfo4NoteBook info = new DestinationInfo4NoteBook();
                info.setSource_type(sourceData.getSourceType());
                info.setSource_circles(Collections.singletonList((SourceNotebook) destination));
                FormParams4Notebook form = new FormParams4Notebook();
                form.setContent(content);
                form.setDestinationInfo(info);
                entity = new MultipartEntity();
                entity.addPart("uid", new StringBody(user.getId(), utf8));
                entity.addPart("cid", new StringBody(form.getDestinationInfo().getSource_circles().get(0).getCid(), utf8));
                entity.addPart("content", new StringBody(form.getContent(), utf8));
                entity.addPart("attachment", new StringBody(JsonHelper.getInstance().toJson(resource), utf8));
                url = ApiUrls.getForwardToNoteBookUrl();
            }
        } catch (UnsupportedEncodingException e) {
            // StringBody declares UnsupportedEncodingException, but UTF-8 is a charset every Java
            // platform must support, so this case is treated as impossible.
            throw new IllegalStateException(e);
        }
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        // restartLoader rather than initLoader, so each press starts a new request instead of
        // reconnecting to a finished one.
        getSupportLoaderManager().restartLoader(LOADER_SEND, args, this);
    }

    /**
     * Joins circle ids with commas and no trailing comma, so ids 12 and 34 give "12,34". send()
     * passes a single circle, which gives just its id.
     */
    private static String circleIds(DestinationInfo4Group info) {
        StringBuilder ids = new StringBuilder();
        for (SourceCircle circle : info.getSource_circles()) {
            ids.append(ids.length() == 0 ? "" : ",").append(circle.getId());
        }
        return ids.toString();
    }

    @Override
    public Loader<Result> onCreateLoader(int id, Bundle args) {
        if (id == LOADER_DESTINATIONS) {
            DataLoader loader = new DataLoader(this, args);
            loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                @Override
                public void onCompleteInBackground(Context context, int id, Result result) {
                    parseDestinations(context, result);
                }
            });
            return loader;
        }
        DataLoader loader = new DataLoader(this, args, entity);
        loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
            @Override
            public void onCompleteInBackground(Context context, int id, Result result) {
                // The send reply is only checked for status; onLoadFinished acts on that status
                // alone.
                DataParser.parseResultStatus(context, result);
            }
        });
        return loader;
    }

    /** The reply's groups as SourceCircles, then its notebooks as SourceNotebooks. */
    private static void parseDestinations(Context context, Result result) {
        JSONObject reply = DataParser.parseResultStatus(context, result);
        JSONObject data = reply == null ? null : reply.optJSONObject("data");
        // A failed status or a reply without "data" gives an empty list rather than null.
        if (data == null) {
            result.setData(new ArrayList<Parcelable>());
            return;
        }
        List<Parcelable> list = new ArrayList<Parcelable>();
        // Groups are added first and notebooks after them, and the list rows follow this order.
        JSONArray groups = data.optJSONArray("groups");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            list.add(JsonHelper.getInstance().fromJson(groups.optJSONObject(i).toString(), SourceCircle.class));
        }
        JSONArray noteBooks = data.optJSONArray("noteBooks");
        for (int i = 0; noteBooks != null && i < noteBooks.length(); i++) {
            list.add(JsonHelper.getInstance().fromJson(noteBooks.optJSONObject(i).toString(), SourceNotebook.class));
        }
        result.setData(list);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onLoadFinished(Loader<Result> loader, Result result) {
        // Each loader is destroyed once its result arrives, so the result is not delivered again
        // and the next send starts fresh.
        getSupportLoaderManager().destroyLoader(loader.getId());
        // Any status other than 1 shows the server's message and stops here. After a failed send
        // the screen stays open, so the user can retry.
        if (result.getStatus() != 1) {
            ToastUtil.showToast(this, result.getMessage());
            return;
        }
        if (loader.getId() == LOADER_DESTINATIONS) {
            destinations.clear();
            destinations.addAll((List<Parcelable>) result.getData());
            adapter.clear();
            for (Parcelable destination : destinations) {
                // Each row is labelled by its type, with the group or notebook name filled into
                // the matching string.
                adapter.add(destination instanceof SourceCircle
                        ? getString(R.string.forward_to_group, ((SourceCircle) destination).getName())
                        : getString(R.string.forward_to_notebook, ((SourceNotebook) destination).getName()));
            }
            return;
        }
        // Only a send reaches this point; RESULT_OK tells the caller the server accepted the
        // forward.
        ToastUtil.showToast(this, R.string.forward_success);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onLoaderReset(Loader<Result> loader) {
    }
}
