/*
 * Shows a course's resources, optionally inside one folder, as a paged list with an inline search
 * box, and opens folders or files when their rows are tapped. Each of loadResources, refresh and
 * search builds a URL from courseId, rootId, searchKey and pageIndex and restarts the single
 * loader. The background listener then parses the body, and handleResult appends the page to
 * resources, sets the footer state and calls updateEmptyView. The flags refreshing, loadingMore,
 * searching and rootSearchMode are shared across these steps. They decide whether the list is
 * cleared, whether another page may be requested, and which empty text and header appear. Paging
 * is started from scroll events through checkLoadMore, and only after a page of exactly PAGE_SIZE
 * items.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fanzhou.util.DisplayUtils;
import com.elnoren.fanya.common.api.AppUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.resource.FolderUtils;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.util.CollectionUtils;
import com.fanzhou.util.ImageLoader2;
import com.fanzhou.util.StringUtils;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CourseResourceFragment extends BaseFragment {

    private static final String TAG = CourseResourceFragment.class.getSimpleName();

    /**
     * Page size the code expects from the server: a page of exactly this many items means more may
     * follow, and a smaller one ends paging.
     */
    private static final int PAGE_SIZE = 20;
    private static final int LOADER_ID = 0;

    private String courseId;
    private String rootId;
    private String searchKey;
    /**
     * Page number sent in the URL. It starts from the newInstance argument, refresh and search
     * reset it to 1, and checkLoadMore increments it before each next-page request.
     */
    private int pageIndex = 1;
    /**
     * Backing list of the adapter, which is built with this same list, so changes here show up
     * after notifyDataSetChanged; handleResult appends each page to it.
     */
    private List<Resource> resources = new ArrayList<>();
    /**
     * Holds only the most recent page; handleResult clears or replaces it on every response.
     */
    private List<Resource> pageResources = new ArrayList<>();
    private StudentCourseResourceDataAdapter adapter;
    private SwipeMenuRecyclerView recyclerView;
    private TextView emptyView;
    private OnEmptyStateListener listener;
    private LoadMoreFooter loadMoreView;

    /**
     * Item count of the most recent page. It is 0 when the response was empty, failed or had no
     * items, and checkLoadMore only requests another page when it equals PAGE_SIZE.
     */
    private int lastLoadCount;
    private boolean refreshing;
    /**
     * True from the moment checkLoadMore requests a page until handleResult runs, so repeated
     * scroll events do not request the same page twice.
     */
    private boolean loadingMore;
    private boolean searching;
    /**
     * Starts true and becomes false once search has run; updateEmptyView uses it to choose the
     * no-results text and to keep the header inside a folder list.
     */
    private boolean rootSearchMode = true;
    private ResourceOpener resourceOperator;
    
    private View searchHeader;
    private EditText searchEdit;
    private ImageView clearButton;

    /**
     * The argument keys must match the ones onCreate reads back; pageIndex becomes the page of the
     * first request.
     */
    public static CourseResourceFragment newInstance(String courseId, String rootId, String searchKey, int pageIndex) {
        CourseResourceFragment fragment = new CourseResourceFragment();
        Bundle args = new Bundle();
        args.putInt("pageIndex", pageIndex);
        args.putString("courseId", courseId);
        args.putString("searchKey", searchKey);
        args.putString("rootId", rootId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            pageIndex = bundle.getInt("pageIndex");
            courseId = bundle.getString("courseId");
            searchKey = bundle.getString("searchKey");
            rootId = bundle.getString("rootId");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.student_course_data_resource_fragment, container, false);
        initViews(view);
        // When the view is recreated while resources still holds items, the list is kept and only
        // the empty state is redrawn, instead of reloading.
        if (resources.isEmpty()) {
            loadResources();
        } else {
            updateEmptyView();
        }
        return view;
    }

    private void initViews(View rootView) {
        resourceOperator = new ResourceOpener(getActivity());
        recyclerView = (SwipeMenuRecyclerView) rootView.findViewById(R.id.resourceList);
        emptyView = (TextView) rootView.findViewById(R.id.noDataTv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        loadMoreView = new LoadMoreFooter(getActivity());
        loadMoreView.hideFooter();
        searchHeader = LayoutInflater.from(getActivity()).inflate(R.layout.header_inner_search, null);
        // The search header is inflated without a parent, so its margins are set by hand here: 16
        // dp on each side, 10 dp above and 6 dp below.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT,
                ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        params.leftMargin = DisplayUtils.dpToPx(getActivity(), 16);
        params.rightMargin = DisplayUtils.dpToPx(getActivity(), 16);
        params.bottomMargin = DisplayUtils.dpToPx(getActivity(), 6);
        params.topMargin = DisplayUtils.dpToPx(getActivity(), 10);
        searchHeader.setLayoutParams(params);
        searchEdit = (EditText) searchHeader.findViewById(R.id.et_keyword);
        clearButton = (ImageView) searchHeader.findViewById(R.id.iv_clear);
        // The header starts detached; updateEmptyView adds it only while searching inside
        // FolderChildListActivity.
        hideHeader();
        recyclerView.addFooterView(loadMoreView);
        recyclerView.setLoadMoreView(loadMoreView);
        recyclerView.setAutoLoadMore(true);
        loadMoreView.setLoadMoreListener(loadMoreListener);
        adapter = new StudentCourseResourceDataAdapter(getActivity(), resources);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new StudentCourseResourceDataAdapter.ResourceClickListener() {
            @Override
            public void onItemClick(int position) {
                Resource data = resources.get(position);
                if (data != null) {
                    // Folder rows open a child list of the same course, with the folder's cfid as
                    // the new rootId; other row types go through onResourceClick instead.
                    if (adapter.getItemViewType(position) == StudentCourseResourceDataAdapter.ViewType.TYPE_FOLDER
                            .ordinal()) {
                        openFolder(courseId, String.valueOf(FolderUtils.toFolderInfo(data).getCfid()),
                                FolderUtils.toFolderInfo(data).getFolderName());
                    }
                }
            }

            @Override
            public void onResourceClick(Resource resource) {
                if (resource != null) {
                    resourceOperator.open(resource);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                checkLoadMore();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setText("") fires afterTextChanged at once, which sets searchKey to an empty
                // string, so the search that follows reloads the unfiltered first page.
                searchEdit.setText("");
                search(courseId, searchKey);
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps searchKey in step with the box on every edit, so any later request,
                // including a next-page one, uses the typed text; the clear button shows only
                // while there is text.
                searchKey = s.toString();
                if (StringUtils.isEmpty(searchKey)) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Search, done, next, or an Enter key release starts a search. Returning true
                // consumes every editor action, including ones that did not match.
                if (i == EditorInfo.IME_ACTION_SEARCH ||
                        i == EditorInfo.IME_ACTION_DONE ||
                        i == EditorInfo.IME_ACTION_NEXT ||
                        (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_UP && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    ImageLoader2.hideSoftInput(getActivity(), searchEdit);
                    search(courseId, searchKey);
                }
                return true;
            }
        });
    }

    private void openFolder(String courseId, String folderId, String title) {
        Intent intent = new Intent(getActivity(), FolderChildListActivity.class);
        intent.putExtra("rootId", folderId);
        intent.putExtra("courseId", courseId);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    private void loadResources() {
        // initLoader reuses an existing loader with the same id and ignores new arguments, so the
        // old loader is destroyed first to force a DataLoader with the current URL.
        getLoaderManager().destroyLoader(LOADER_ID);
        Bundle args = new Bundle();
        String requestUrl = AppUrls.getCourseResourcesUrl(courseId, rootId, searchKey, pageIndex);
        args.putString("apiUrl", requestUrl);
        getLoaderManager().initLoader(LOADER_ID, args, new CourseResourceLoaderCallbacks());
    }

    public void refresh() {
        // A refresh is ignored while one is already running. The footer stays hidden until
        // handleResult decides whether more pages exist.
        if (!refreshing) {
            getLoaderManager().destroyLoader(LOADER_ID);
            Bundle args = new Bundle();
            refreshing = true;
            loadMoreView.hideFooter();
            // Refresh always restarts at page 1; handleResult clears resources because
            // refreshing is true.
            pageIndex = 1;
            String requestUrl = AppUrls.getCourseResourcesUrl(courseId, rootId, searchKey, pageIndex);
            args.putString("apiUrl", requestUrl);
            getLoaderManager().initLoader(LOADER_ID, args, new CourseResourceLoaderCallbacks());
        }
    }


    /**
     * Starts a new query from page 1 and also replaces courseId. Setting searching and clearing
     * rootSearchMode switches updateEmptyView to its search texts and header.
     */
    public void search(String courseId, String keyword) {
        this.courseId = courseId;
        searchKey = keyword;
        pageIndex = 1;
        // The list is cleared here, not in handleResult, because searching does not set
        // refreshing.
        resources.clear();
        adapter.notifyDataSetChanged();

        searching = true;
        rootSearchMode = false;

        loadMoreView.hideFooter();
        getLoaderManager().destroyLoader(LOADER_ID);
        Bundle args = new Bundle();
        String requestUrl = AppUrls.getCourseResourcesUrl(courseId, rootId, searchKey, pageIndex);
        args.putString("apiUrl", requestUrl);
        getLoaderManager().initLoader(LOADER_ID, args, new CourseResourceLoaderCallbacks());
    }

    /**
     * Lets the host turn search presentation on or off; it only affects the texts and header
     * chosen by updateEmptyView.
     */
    public void setSearching(boolean searching) {
        this.searching = searching;
    }

    // Paging is driven by the scroll listener instead.
    private SwipeMenuRecyclerView.LoadMoreListener loadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
        }
    };

    // Shows the footer only when the list overflows the screen; once it is shown, a full
    // last page and a scroll to the end request the next page.
    private void checkLoadMore() {
        if (!loadMoreView.isFooterVisible()) {
            // With the footer hidden, it is shown only when the adapter holds more rows than are
            // on screen. With 25 rows and rows 0 to 9 visible, 24 > 9 shows it; with 5 rows all
            // visible, 4 > 4 fails and it stays hidden. NO_POSITION means nothing is laid out yet.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            if (recyclerView.getAdapter().getItemCount() - 1 > lastVisibleItem - firstVisibleItem &&
                    lastVisibleItem != RecyclerView.NO_POSITION) {
                loadMoreView.showFooter();
            } else {
                loadMoreView.hideFooter();
            }
        } else {
            // With the footer visible, the next page is requested only when the last page was
            // full, no request is pending and the list is at the bottom; pageIndex is raised first
            // because the URL is built from it.
            if (lastLoadCount == PAGE_SIZE && !loadingMore &&
                    isScrolledToBottom(recyclerView)) {
                loadingMore = true;
                pageIndex++;
                loadMoreView.showLoading();
                loadResources();
            }
        }
    }

    /**
     * The bottom is reached when the visible extent plus the scroll offset covers the whole range,
     * e.g. extent 800 + offset 1200 >= range 2000. A null view counts as not at the bottom.
     */
    public static boolean isScrolledToBottom(RecyclerView recyclerView){
        return (recyclerView != null &&
                recyclerView.computeVerticalScrollExtent()+recyclerView.computeVerticalScrollOffset() >=
                        recyclerView.computeVerticalScrollRange());
    }

    private DataLoader.OnCompleteListener loadCompleteListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            if (id == LOADER_ID) {
                try {
                    if (!StringUtils.isEmpty(result.getRawData())) {
                        DataParser.parseList5(getActivity(), result, Resource.class);
                    }
                } catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            }
        }
    };

    /**
     * While searching, the no-results text is used when the host is FolderChildListActivity and
     * search has run, or when the host is ResourceDataSearchActivity. Otherwise the empty-folder
     * text is used when rootId is set, and the no-uploaded-material string when it is not.
     */
    private void updateEmptyView() {
        FragmentActivity activity = getActivity();
        if (searching && ((!rootSearchMode && activity instanceof FolderChildListActivity) ||
                activity instanceof ResourceDataSearchActivity)) {
            emptyView.setText("暂无搜索结果");
        } else {
            if (!StringUtils.isEmpty(rootId)) {
                emptyView.setText("文件夹还没有内容哦!");
            } else {
                emptyView.setText(this.getString(R.string.no_upload_material));
            }
        }

        if (adapter.getItemCount() >= 1) {
            if (searching && activity instanceof FolderChildListActivity) {
                showHeader();
            } else {
                hideHeader();
            }
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            // In a folder search with no items, the list stays visible so the search header
            // remains above the empty text and the query can be edited.
            if (searching && activity instanceof FolderChildListActivity
                    && !rootSearchMode) {
                recyclerView.setVisibility(View.VISIBLE);
                showHeader();
            } else {
                recyclerView.setVisibility(View.GONE);
            }
            emptyView.setVisibility(View.VISIBLE);
        }
        if (listener != null) {
            // The listener gets the emptiness of resources, not of the adapter count used above.
            listener.onEmptyChanged(CollectionUtils.isEmpty(resources));
        }
    }

    public void setOnEmptyStateListener(OnEmptyStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public interface OnEmptyStateListener {
        void onEmptyChanged(boolean empty);
    }

    private void showHeader() {
        // Any present header is removed before adding, so repeated calls leave a single copy of
        // the search header.
        if (recyclerView.getHeaderItemCount() > 0) {
            recyclerView.removeHeaderView(searchHeader);
        }
        if (searchHeader != null) {
            recyclerView.addHeaderView(searchHeader);
        }
    }

    private void hideHeader() {
        if (recyclerView.getHeaderItemCount() > 0) {
            recyclerView.removeHeaderView(searchHeader);
        }
    }

    private class CourseResourceLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            Loader<Result> loader = null;
            // Only LOADER_ID gets a DataLoader, and the background parse listener is attached
            // before LoaderManager starts it.
            if (id == LOADER_ID) {
                loader = new DataLoader(getActivity(), args);
                ((DataLoader) loader).setOnCompleteListener(loadCompleteListener);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            handleResult(loader, data);
        }

        public void handleResult(Loader<Result> loader, Result result) {
            // The loader is destroyed as soon as its result arrives, so the next request always
            // builds a fresh one with its own URL.
            getLoaderManager().destroyLoader(loader.getId());
            try {
                pageResources.clear();
                // Only a refresh replaces the list here: paging appends to it, and search has
                // already cleared it.
                if (refreshing) {
                    resources.clear();
                }
                // Reset before reading, so an empty body, a status other than 1, or a parse
                // error all count as a short page and end paging.
                lastLoadCount = 0;
                if (result != null && !StringUtils.isEmpty(result.getRawData())) {
                    if (result.getStatus() == 1) {
                        pageResources = (List<Resource>) result.getData();
                        if (!CollectionUtils.isEmpty(pageResources)) {
                            lastLoadCount = pageResources.size();
                            resources.addAll(pageResources);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
            // For example, 20 items give the footer state that allows more, while 7 items give the
            // finished state.
            if (lastLoadCount < PAGE_SIZE) {
                loadMoreView.finishLoad(false, false);
                recyclerView.loadMoreFinish(false, false);
            } else if (lastLoadCount == PAGE_SIZE) {
                loadMoreView.finishLoad(false, true);
                recyclerView.loadMoreFinish(false, true);
            }
            // Cleared after every response so checkLoadMore may request again when lastLoadCount
            // allows it.
            loadingMore = false;
            adapter.notifyDataSetChanged();
            // A StudentCourseActivity host is told the refresh ended before the flag is cleared;
            // other hosts are not notified.
            if (refreshing) {
                if (getActivity() instanceof StudentCourseActivity) {
                    ((StudentCourseActivity) getActivity()).onRefreshComplete();
                }
                refreshing = false;
            }
            updateEmptyView();
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }
}
