/*
 * Fetches the live parameters of one stream, shows the returned description text as a message,
 * then closes. onCreate needs non-empty stream name and vdoid extras and finishes without them.
 * loadLiveParams starts a DataLoader on the parameter address. The complete listener pulls out the
 * description in the background, and handleLoadResult shows it and finishes.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;
import com.fanzhou.util.StringUtils;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;

import org.json.JSONObject;

public class RequestLiveParamsActivity extends BaseActivity {
    public static final String EXTRA_VDOID = "vdoid";
    public static final String EXTRA_STREAM_NAME = "streamName";
    private static final int LOADER_ID = 0x301;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_live_params);

        Bundle bundle = getIntent().getExtras();
        String streamName = bundle.getString(EXTRA_STREAM_NAME);
        String vdoid = bundle.getString(EXTRA_VDOID);
        if (StringUtils.isEmpty(streamName) || StringUtils.isEmpty(vdoid)) {
            finish();
            return;
        }

        loadLiveParams(streamName, vdoid);
    }

    private void loadLiveParams(String streamName, String vdoid) {
        // Destroying first makes initLoader build a new loader with these arguments instead of
        // reusing an earlier one that has the same id.
        getSupportLoaderManager().destroyLoader(LOADER_ID);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", ApiUrls.getLiveParamsUrl(streamName, vdoid));
        getSupportLoaderManager().initLoader(LOADER_ID, bundle, new LoaderCallback());
    }

    private DataLoader.OnCompleteListener completeListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            if (id == LOADER_ID) {
                try {
                    JSONObject jsonObject = new JSONObject(result.getRawData());
                    String liveParams = jsonObject.optString("description");
                    if (!StringUtils.isEmpty(liveParams)) {
                        result.setStatus(1);
                        result.setData(liveParams);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private class LoaderCallback implements LoaderManager.LoaderCallbacks<Result> {
        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // Any id other than LOADER_ID yields a null loader.
            DataLoader dataLoader = null;
            switch (id) {
                case LOADER_ID:
                    dataLoader = new DataLoader(RequestLiveParamsActivity.this, args);
                    dataLoader.setOnCompleteListener(completeListener);
                    break;
            }
            return dataLoader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            handleLoadResult(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }

        public void handleLoadResult(Loader<Result> loader, Result result) {
            // The loader is destroyed once its result arrives. The activity finishes whether or
            // not a message was shown.
            getSupportLoaderManager().destroyLoader(loader.getId());
            if (loader.getId() == LOADER_ID) {
                if (result.getStatus() == 1) {
                    TimeUtils.showMessage(RequestLiveParamsActivity.this, (String) result.getData(), null);
                }
                finish();
            }
        }
    }
}
