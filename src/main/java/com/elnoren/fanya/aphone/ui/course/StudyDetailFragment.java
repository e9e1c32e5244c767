/*
 * Shows a class's study statistics as a list and opens the course, its info page or a statistic's
 * web page from row taps. loadDetail starts one DataLoader on the given url. Its background
 * listener parses the JSON into a new list kept in the volatile parsedStatistics. handleResult, on
 * the loader callback, copies that list into statistics, the adapter's backing list, and refreshes
 * the adapter. parsedStatistics is the only state shared between the background parse and the
 * callback, and it is cleared once used.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.fanya.aphone.WebLauncher;
import com.elnoren.fanya.common.api.AppUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.StudyStatistics;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.fanzhou.util.StringUtils;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudyDetailFragment extends BaseFragment {
    
    private static final String TAG = StudyDetailFragment.class.getSimpleName();
    
    private static final int DETAIL_LOADER_ID = 240;
    
    private String url;
    private Clazz clazz;
    private WebLauncher webLauncher;
    /**
     * Backing list of the adapter built in initViews; it is changed in place so the adapter sees
     * new items after notifyDataSetChanged.
     */
    private List<StudyStatistics> statistics = new ArrayList<>();
    /**
     * Written on the background thread and read in handleResult, so volatile makes the finished
     * list visible across threads. Null means no new list has been parsed since the last result.
     */
    private volatile List<StudyStatistics> parsedStatistics;
    private StudentCourseDetailAdapter adapter;

    public static StudyDetailFragment newInstance(String url, Clazz clazz) {
        StudyDetailFragment fragment = new StudyDetailFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putParcelable("clazz", clazz);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            url = bundle.getString("url");
            clazz = bundle.getParcelable("clazz");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.student_course_detail_fragment, container, false);
        initViews(view);
        loadDetail();
        return view;
    }

    private void initViews(View rootView) {
        webLauncher = WebLauncher.getInstance();
        RecyclerView studyList = (RecyclerView) rootView.findViewById(R.id.studyList);
        studyList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new StudentCourseDetailAdapter(getActivity(), statistics, clazz);
        studyList.setAdapter(adapter);
        adapter.setOnItemClickListener(new StudentCourseDetailAdapter.DetailClickListener() {
            @Override
            public void onItemClick(int position) {
                // Positions map as follows: NO_POSITION enters the course, 0 opens the course
                // info, and every higher position maps to statistics[position - 1], e.g. position
                // 3 reads statistics.get(2). Rows with an empty url do nothing.
                if (position == RecyclerView.NO_POSITION) {
                    enterCourse();
                } else if (position == 0) {
                    openCourseInfo();
                } else {
                    StudyStatistics statistic = statistics.get(position - 1);
                    if (statistic != null && !StringUtils.isEmpty(statistic.url)) {
                        // The statistic's type doubles as the page title.
                        openWebPage(statistic.url, statistic.type);
                    }
                }
            }
        });
    }

    private void openCourseInfo() {
        if (clazz != null) {
            Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
            WebViewerParams params = new WebViewerParams();
            params.setUseClientTool(1);
            // The course info URL is a format string filled with the course id, then the class id.
            String url = String.format(AppUrls.getCourseInfoUrl(), clazz.course.id, clazz.id);
            params.setUrl(url);
            params.setTitle(clazz.course.name);
            params.setShowCloseBtnOnForwardPage(1);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        }
    }

    private void openWebPage(String url, String title) {
        Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setTitle(title);
        params.setUseClientTool(1);
        params.setUrl(url);
        intent.putExtra("webViewerParams", params);
        getActivity().startActivity(intent);
    }

    private void enterCourse() {
        if (clazz != null) {
            webLauncher.launch(getActivity(), clazz, false);
        }
    }

    private void loadDetail() {
        // initLoader would reuse a live loader with this id and ignore the new arguments, so it is
        // destroyed first to force a request to the current url.
        getLoaderManager().destroyLoader(DETAIL_LOADER_ID);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        getLoaderManager().initLoader(DETAIL_LOADER_ID, args, new StudyDetailLoaderCallbacks());
    }

    private DataLoader.OnCompleteListener dataListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            // An empty body leaves parsedStatistics untouched, so handleResult keeps the current
            // list. A response without "result" equal to 1 publishes an empty list, and
            // handleResult then clears the display.
            if (!StringUtils.isEmpty(result.getRawData())) {
                List<StudyStatistics> parsed = new ArrayList<>();
                try {
                    JSONObject root = new JSONObject(result.getRawData());
                    if (root.getInt("result") == 1) {
                        JSONArray data = new JSONArray(root.getString("data"));
                        if (data.length() > 0) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject object = data.getJSONObject(i);
                                // Each element must have left, right, image and type; url is
                                // optional and becomes an empty string.
                                if (object.has("url")) {
                                    // The new list is built on the background thread and swapped
                                    // into the adapter's list in handleResult.
                                    parsed.add(new StudyStatistics(object.getString("left"),
                                            object.getString("right"),
                                            object.getString("image"),
                                            object.getString("type"),
                                            object.getString("url")));
                                } else {
                                    parsed.add(new StudyStatistics(object.getString("left"),
                                            object.getString("right"),
                                            object.getString("image"),
                                            object.getString("type"),
                                            ""));
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
                // The assignment follows the catch, so a missing key still publishes the items
                // parsed before the failure.
                parsedStatistics = parsed;
            }
        }
    };

    private class StudyDetailLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            Loader<Result> loader = null;
            if (id == DETAIL_LOADER_ID) {
                loader = new DataLoader(getActivity(), args);
                ((DataLoader) loader).setOnCompleteListener(dataListener);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            handleResult(loader, data);
        }

        public void handleResult(Loader<Result> loader, Result result) {
            getLoaderManager().destroyLoader(loader.getId());
            // The volatile field is read once into a local and then reset, so a later load with an
            // empty body does not apply this list again.
            List<StudyStatistics> parsed = parsedStatistics;
            if (parsed != null) {
                parsedStatistics = null;
                statistics.clear();
                statistics.addAll(parsed);
            }
            // The adapter is notified even when nothing new was parsed.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }
}
