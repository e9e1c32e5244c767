/*
 * Shows a scrolling list of notebooks and notes for browsing, for searching, or for picking items
 * to hand back to the calling screen. onAttach reads the launch arguments and refreshes the
 * current notebook from the local database. onCreateView builds the views and an adapter over
 * displayItems. loadNotes then queries the local managers on a background executor and applies the
 * result on the UI thread. When local notes exist, they wait in pendingNotes while a loader
 * fetches shared-note statistics, and handleShareResult merges those into NoteInfo rows. EventBus
 * events for sync, data changes, refreshes and notebook switches trigger reloads, and the
 * selection lists are shared by reference with the adapter and the argument Bundle.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.PopupRegistry;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.common.ChatExtraKeys;
import com.elnoren.mobile.common.ExecutorProvider;
import com.elnoren.mobile.contacts.FriendFlowerRequest;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.PraiseRequest;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.FolderItem;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteActionListener;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteGroup;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteListLoader;
import com.elnoren.mobile.note.NoteOperator;
import com.elnoren.mobile.note.NoteStatusNotifier;
import com.elnoren.mobile.note.OnSelectAllListener;
import com.elnoren.mobile.note.ShareNoteBookProvider;
import com.elnoren.mobile.note.SyncManager;
import com.elnoren.mobile.note.dao.NoteBookManager;
import com.elnoren.mobile.note.dao.NoteManager;
import com.elnoren.mobile.note.event.NotifyDataEvent;
import com.elnoren.mobile.note.event.RefreshEvent;
import com.elnoren.mobile.note.event.SyncFinishEvent;
import com.elnoren.mobile.note.event.ToNoteBookEvent;
import com.elnoren.mobile.note.bean.TShareNoteDataList;
import com.elnoren.mobile.note.cloud.NoteCache;
import com.elnoren.mobile.note.helper.NoteSyncHelper;
import com.elnoren.mobile.note.widget.NoteBookItemView;
import com.elnoren.mobile.note.widget.NoteItemView;
import com.elnoren.mobile.note.widget.NoteListTitleBar;
import com.elnoren.mobile.note.widget.NotePopupMenu;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.mobile.resource.ui.ResourceHelper;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.record.EventHelper;
import com.elnoren.mobile.login.LoginHelper;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.ApiUrls;
import com.fanzhou.task.AsyncTaskListener;
import com.fanzhou.task.TaskCallback;
import com.fanzhou.util.DisplayUtils;
import com.fanzhou.util.ImageLoader2;
import com.fanzhou.util.ToastUtil;
import com.fanzhou.to.TData;
import com.fanzhou.to.TDataList;
import com.fanzhou.widget.PullToRefreshListView;
import com.fanzhou.widget.SwipeListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The fragment is its own click, adapter and note-item listener. Every callback the list rows
 * raise (top, move, delete, share, praise, select) lands in one of the overrides below, which
 * route it to the private helpers that change local data and then upload or reload.
 */
public class NoteListFragment extends BaseFragment implements View.OnClickListener, NoteActionListener, NoteListAdapter.Listener, NoteItemView.Listener {

    /**
     * One id serves both destroyLoader and initLoader, so at most one shared-note request is in
     * flight for this screen at a time.
     */
    public static final int LOADER_NOTE_LIST = 0xff02;

    /**
     * Request codes. REQUEST_SEARCH is also used when opening a sub-folder, so onActivityResult
     * handles results from the search screen and from nested folder screens in the same way.
     */
    public static final int REQUEST_NEW_NOTEBOOK = 0xff04;
    public static final int REQUEST_SELECT_FOLDER = 0xff05;
    private static final int REQUEST_NOTE_DETAIL = 0xff01;
    private static final int REQUEST_SEARCH = 0xff03;
    private static final int REQUEST_MOVE = 0x0296;

    /**
     * Only the handler below reacts to this message, by refreshing the adapter; the same handler
     * also runs the delayed runnables posted after loads and syncs.
     */
    private static final int MSG_REFRESH = 0x0005;

    /**
     * Static, so every instance of this screen queues its load tasks on the same executor returned
     * by ExecutorProvider.
     */
    private static Executor executor = ExecutorProvider.getExecutor();

    private Activity activity;
    private Bundle arguments;
    private LoaderManager loaderManager;

    private NoteBookManager noteBookManager;
    private NoteManager noteManager;

    private NoteCache noteCache;

    /**
     * Returned as-is by getAllNotes and getCachedNotes.
     */
    private ArrayList<Note> notes = new ArrayList<Note>();
    private ArrayList<Note> cachedNotes = new ArrayList<Note>();

    /**
     * These exact list objects are stored in the argument Bundle and handed to the adapter, so
     * they are changed with clear and add rather than replaced once initViews has run; otherwise
     * the adapter and forwarded arguments would see stale lists.
     */
    private ArrayList<Note> selectedNotes = new ArrayList<Note>();
    private ArrayList<NoteBook> selectedNoteBooks = new ArrayList<NoteBook>();

    /**
     * Null means the root listing. A notebook whose cid is "-2" is the drafts folder that
     * loadItems builds, and many branches below test for that cid.
     */
    private NoteBook currentNoteBook;
    /**
     * -1 means root notebooks are not filtered by sharing state; any other value is compared
     * against each root notebook's state folded to 0 or 1.
     */
    private int openedState = -1;
    private int viewMode;
    private boolean choiceMode;

    private NoteOperator noteOperator;
    private NoteListAdapter adapter;

    /**
     * Zero or less means no limit; a positive value caps selectedNotes plus selectedNoteBooks, or
     * selectedNotes alone in TYPE_NOTE_ONLY mode.
     */
    private int selectLimit;
    private int page = 1;
    private int pageSize = 30;

    /**
     * Width in pixels passed to the shared-note list URL, computed in onAttach.
     */
    private int itemWidth;
    private String keyword;

    private NoteListTitleBar titleBar;
    /**
     * Only the latest load task is kept; loadNotes cancels the previous one before starting
     * another.
     */
    private AsyncTask<Void, Integer, List<Parcelable>> loadTask;

    private Button leftButton;
    private Button rightButton, rightButton2;
    private TextView titleText;
    private TextView emptyText;
    private SwipeListView listView;
    private View emptyView;
    private View emptyArrow;
    private View titleBarView;
    private View searchBarView;
    private SearchBar searchBar;
    private View searchContainer;
    private View loadingView;
    private View updateHeader;
    private ImageView updateIcon;
    private TextView updateText;
    private SyncManager syncManager;
    /** A sync this screen waits for; while one is set, the unsynced count is not checked. */
    private Object pendingSync;
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };
    private FriendFlowerData friendFlower;
    /**
     * The adapter's backing list. It is filled and emptied in place, so the adapter always reads
     * the current contents.
     */
    private ArrayList<Parcelable> displayItems;
    /**
     * Local notes waiting for their shared statistics before they are shown as NoteInfo rows;
     * empty when nothing is pending.
     */
    private List<Note> pendingNotes;

    public static NoteListFragment newInstance(Bundle args) {
        NoteListFragment fragment = new NoteListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Does nothing for an empty id or for an id with no local notebook, so callers get no feedback
     * in those cases.
     */
    public static void openNoteBookById(Activity activity, String notebookId) {
        if (!TextUtils.isEmpty(notebookId)) {
            NoteBookManager ma = NoteBookManager.getInstance(activity);
            NoteBook notebook = ma.getNoteBook(notebookId);
            if (notebook != null) {
                openNoteBook(activity, notebook);
            }
        }
    }

    /**
     * The Intent targets this fragment class, and its class name goes into the "fragment" extra so
     * ActivityLauncher can host it together with the notebook extra.
     */
    public static void openNoteBook(Activity activity, NoteBook noteBook) {
        Intent intent = new Intent(activity, NoteListFragment.class);
        intent.putExtra("noteBook", noteBook);
        ComponentName componentName = intent.getComponent();
        if (componentName == null) {
            throw new IllegalArgumentException("intent must has a ComponentName with class is instance of Fragment");
        }

        intent.putExtra("fragment", componentName.getClassName());

        ActivityLauncher.launch(activity, intent);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        loaderManager = getLoaderManager();
        noteManager = NoteManager.getInstance(this.activity);
        noteBookManager = NoteBookManager.getInstance(this.activity);
        noteCache = NoteCache.getInstance(this.activity);
        noteOperator = new NoteOperator(this.activity);

        arguments = getArguments();

        currentNoteBook = arguments.getParcelable("noteBook");
        openedState = arguments.getInt("openedState", -1);
        viewMode = arguments.getInt(ChatExtraKeys.EXTRA_FROM);
        choiceMode = arguments.getBoolean("choiceModel", false);
        selectLimit = arguments.getInt("limitCount", 0);

        ArrayList<Note> listSelectedNote = arguments.getParcelableArrayList("listSelectedNote");
        ArrayList<NoteBook> listSelectedNoteBook = arguments.getParcelableArrayList("listSelectedNoteBook");

        // Adopts selection lists passed in by the caller; otherwise stores this screen's empty
        // lists in the Bundle so anything that later forwards the arguments (search, sub-folders,
        // canGoBack) carries the live selection.
        if (listSelectedNote != null) {
            selectedNotes = listSelectedNote;
        } else {
            arguments.putParcelableArrayList("listSelectedNote", selectedNotes);
        }

        if (listSelectedNoteBook != null) {
            selectedNoteBooks = listSelectedNoteBook;
        } else {
            arguments.putParcelableArrayList("listSelectedNoteBook", selectedNoteBooks);
        }

        // Swaps in the fresher database copy unless its edit status is 2, and writes it back to
        // the Bundle so any later copy of the arguments sees it.
        if (currentNoteBook != null) {
            NoteBook n = noteBookManager.getNoteBook(currentNoteBook.getCid());
            if (n != null && n.getEditStatus() != 2) {
                currentNoteBook = n;
                arguments.putParcelable("noteBook", currentNoteBook);
            }

            // A notebook whose parent is not found locally is treated as top level: outside choice
            // mode it is synced and its visit is recorded.
            n = noteBookManager.getNoteBook(currentNoteBook.getPcid());
            if (!choiceMode && n == null) {
                NoteSyncHelper.syncNoteBook(currentNoteBook, this.activity);
                EventHelper.getInstance().recordNoteBook(this.activity, currentNoteBook);
            }
        }

        // For example, a 1080 px screen at density 3 gives 36 dp = 108 px, so (1080 - 108) / 3 =
        // 324.
        itemWidth = (DisplayUtils.getScreenWidth(activity)
                - DisplayUtils.dpToPx(activity, 36)) / 3;

        syncManager = SyncManager.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container no view is created, so none of the list setup or loading happens.
        if (container == null) {
            return null;
        }

        View rootView = inflater.inflate(R.layout.fragment_notebook_result_list, container, false);

        searchBarView = inflater.inflate(R.layout.search_bar_normal, null);
        searchBar = (SearchBar) searchBarView.findViewById(R.id.searchBar);

        // Registered here but unregistered in onDestroy. A view recreated without a new fragment
        // finds it already registered and does not register again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        initViews(rootView);

        // During onCreateView the fragment is not yet resumed, so this call returns early; the
        // load that takes effect comes from onResume.
        loadNotes();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (currentNoteBook != null) {
            NoteBook n = noteBookManager.getNoteBook(currentNoteBook.getCid());
            if (n != null) {
                currentNoteBook = n;
            }
        }

        loadNotes();
    }

    @Override
    public void setKeyword(String keyword) {
        super.setKeyword(keyword);
        this.keyword = keyword;
        loadNotes();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initViews(View rootView) {
        // Search covers every notebook, so the current notebook is dropped before any view depends
        // on it.
        if (searchMode) {
            currentNoteBook = null;
        }

        searchBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Writes the current selection count into the shared arguments just before they
                // are copied into the search Intent. Starting through the host activity delivers
                // the result to that activity.
                Intent intent = new Intent(getActivity(), NoteSearchActivity.class);
                arguments.putInt("selCount", selectedNotes.size() + selectedNoteBooks.size());
                intent.putExtras(arguments);
                getActivity().startActivityForResult(intent, REQUEST_SEARCH);
            }
        });

        searchContainer = searchBar.findViewById(R.id.container);
        titleBarView = rootView.findViewById(R.id.viewTitleBar);
        titleBarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                scrollToTop();
            }
        });
        // The title bar is hidden in search mode, where a title bar tap would have no list to
        // scroll.
        if (!searchMode) {
            titleBarView.setVisibility(View.VISIBLE);
        } else {
            titleBarView.setVisibility(View.GONE);
        }

        updateHeader = rootView.findViewById(R.id.rl_updateHeader);
        updateHeader.setOnClickListener(this);
        updateIcon = (ImageView) rootView.findViewById(R.id.ivImage);
        updateText = (TextView) rootView.findViewById(R.id.tv_Notice);
        // Starts the unsynced-count query; its callback touches only the three update-header views
        // found just above.
        checkUnsynced();

        loadingView = rootView.findViewById(R.id.viewLoading);
        emptyView = rootView.findViewById(R.id.vg_no_list_tip);
        emptyArrow = rootView.findViewById(R.id.tv_no_data_arrow);
        leftButton = (Button) rootView.findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        rightButton2 = (Button) rootView.findViewById(R.id.btnRight2);
        rightButton2.setVisibility(View.VISIBLE);
        rightButton2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);

        titleBar = (NoteListTitleBar) titleBarView;
        titleText = (TextView) rootView.findViewById(R.id.tvTitle);
        titleText.setTextColor(Color.BLACK);
        // initTitleBar looks up rightButton, so the rightButton setup below must come after this
        // call.
        initTitleBar(rootView);
        rightButton2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_new_topic, 0, 0, 0);

        // In choice or search mode, the secondary button loses its icon and rightButton stays
        // untouched. When browsing, rightButton opens the create menu, showing a different icon at
        // root than inside a notebook.
        if (choiceMode || searchMode) {
            rightButton2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            if (currentNoteBook == null) {
                rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_group_add, 0, 0, 0);
            } else {
                rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
            }

            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(this);
        }

        if (currentNoteBook != null) {
            // In the drafts folder, the only action is the text button that onClick routes to
            // confirmClearDrafts.
            if (TextUtils.equals(currentNoteBook.getCid(), "-2")) {
                rightButton2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                rightButton2.setVisibility(View.GONE);
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setOnClickListener(this);
                rightButton.setText("清空");
            }

            titleText.setText(currentNoteBook.getName());
            if (currentNoteBook.getOpenedState() == 2) {
            }
        } else {
            // At root, the title depends only on whether openedState is positive.
            titleText.setText(openedState <= 0 ? activity.getString(R.string.dynamic_my_note) : "共享给好友");
        }

        listView = (SwipeListView) rootView.findViewById(R.id.lvTopic);

        // Swipe actions are enabled only when browsing, so picking items cannot trigger row
        // actions.
        if (!choiceMode) {
            listView.setSwipeMode(SwipeListView.SWIPE_MODE_ENABLED);
        }

        listView.disableLoadMore();
        setListeners();
        // The search bar becomes list header 0, which is why the click listeners ignore positions
        // below getHeaderViewsCount.
        if (!searchMode) {
            listView.addHeaderView(searchBarView);
        }

        // Both lists are created once per view. The adapter keeps a reference to displayItems, and
        // later loads refill this same list.
        displayItems = new ArrayList<Parcelable>();
        pendingNotes = new ArrayList<Note>();

        adapter = new NoteListAdapter(activity);
        adapter.setListener((NoteListAdapter.Listener) this);
        adapter.setNoteItemListener((NoteItemView.Listener) this);
        adapter.setItems(displayItems);
        adapter.setNoteBook(currentNoteBook);
        adapter.setChoiceMode(choiceMode);
        adapter.setSelectedNotes(selectedNotes);
        adapter.setSelectedNoteBooks(selectedNoteBooks);
        adapter.setViewMode(viewMode);
        listView.setAdapter(adapter);

        emptyText = (TextView) rootView.findViewById(R.id.tvNoDataTip);
        // Picks the empty-list message. The drafts branch returns immediately, so in that folder
        // long-click mode is not enabled and the selection count is not updated here.
        if (searchMode) {
            adapter.setSearchMode(true);
            emptyText.setText(getString(R.string.note_nosearchresult));
        } else if (currentNoteBook != null) {
            if (choiceMode) {
                emptyText.setText("还没有任何笔记哦");
            } else {
                if (TextUtils.equals(currentNoteBook.getCid(), "-2")) {
                    emptyText.setText("草稿箱空空如也");
                    return;
                } else {
                    String contentText = getString(R.string.note_nonoteandwrite);
                    // Only the matched phrase becomes a link that calls createNote. If the string
                    // resource lacks that phrase, the plain text is shown instead.
                    int startIndex = contentText.indexOf("写一条");
                    if (startIndex >= 0) {
                        SpannableString spannableString = new SpannableString(contentText);
                        spannableString.setSpan(new ClickableSpan() {

                            @Override
                            public void onClick(View widget) {
                                createNote();
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(0xff0099ff);
                            }
                        }, startIndex, startIndex + "写一条".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        emptyText.setText(spannableString);
                        emptyText.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        emptyText.setText(contentText);
                    }
                }
            }
        } else {
            emptyText.setText("没有笔记文件夹,新建一个吧");
        }
        listView.setOpenLongClickMod(true);

        if (choiceMode) {
            updateSelectionCount();
        }
    }

    /**
     * Skipped while a sync is awaited or in choice mode. Counts above 99 show "99+", counts of 21
     * to 99 show the number (for example 30), and counts of 1 to 20 sync silently and hide the
     * header. Zero leaves the header as it is, and a negative count hides it.
     */
    private void checkUnsynced() {
        if (pendingSync != null || choiceMode) {
            return;
        }

        SyncManager sm = syncManager;

        sm.countUnsynced(new AsyncTaskListener() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onUpdateProgress(Object progress) {
            }

            @Override
            public void onPostExecute(Object o) {
                // The callback may arrive after the activity has begun finishing, and a null
                // result means no count is available, so nothing is updated in either case.
                if (ImageLoader2.isFinishing(activity) || o == null) {
                    return;
                }

                int unSyncedNoteCount = (Integer) o;
                if (unSyncedNoteCount > 0) {
                    if (unSyncedNoteCount > 20) {
                        updateIcon.setImageResource(R.drawable.icon_note_update);
                        if (unSyncedNoteCount > 99) {
                            updateText.setText("您有99+条笔记未同步，点击同步");
                        } else {
                            updateText.setText("您有" + unSyncedNoteCount + "条笔记未同步，点击同步");
                        }
                        updateText.setTextColor(activity.getResources().getColor(R.color.blue_0099ff));
                        updateHeader.setVisibility(View.VISIBLE);
                    } else if (unSyncedNoteCount <= 20) {
                        syncManager.sync();
                        updateHeader.setVisibility(View.GONE);
                    }
                } else if (unSyncedNoteCount < 0) {
                    updateHeader.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * When more than ten rows down, the list first jumps to row 10 so the smooth scroll covers at
     * most ten rows. The 20 ms delay lets that jump take effect before the smooth scroll starts.
     */
    private void scrollToTop() {
        if (listView != null) {
            int start = listView.getFirstVisiblePosition();
            int end = listView.getLastVisiblePosition();
            if (start != 0) {
                if (start > 10) {
                    listView.setSelection(10);
                }
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.smoothScrollToPosition(0);
                    }
                }, 20);
            }
        }
    }

    /**
     * Assigns rightButton and wires the secondary button: it creates a note when browsing, or
     * confirms the selection in choice mode.
     */
    private void initTitleBar(View rootView) {
        titleBar.friendGroupView.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);

        rightButton = (Button) rootView.findViewById(R.id.btnRight);

        if (!choiceMode) {
            rightButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createNote();
                }
            });
        } else {
            rightButton2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            rightButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithSelection();
                }
            });
        }
        leftButton.setVisibility(View.VISIBLE);
    }

    /**
     * Reuses the Intent that launched the activity, so its original extras are returned along with
     * both selection lists.
     */
    private void finishWithSelection() {
        Intent intent = activity.getIntent();
        intent.putParcelableArrayListExtra("listSelectedNote", selectedNotes);
        intent.putParcelableArrayListExtra("listSelectedNoteBook", selectedNoteBooks);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    private void setListeners() {
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Long clicks act only when browsing, and every path returns true so the ordinary
                // item click does not follow. The header and the drafts folder are ignored, notes
                // get the action popup, and notebooks open the folder picker, or reset the slide
                // state in search mode.
                if (!choiceMode) {
                    if (position < listView.getHeaderViewsCount()) {
                        return true;
                    }

                    if (currentNoteBook == null && !searchMode) {
                    }

                    Object item = parent.getItemAtPosition(position);
                    if (item instanceof NoteBook && TextUtils.equals(((NoteBook) item).getCid(), "-2")) {
                        return true;
                    }
                    if (item instanceof Note) {
                        NoteItemView itemView = (NoteItemView) view;
                        Note note = (Note) item;
                        showNotePopup(note, itemView, searchMode);
                    } else {

                        if (!searchMode) {
                            listView.closeOpenedItems();
                            openFolderPickerAgain();
                        } else {
                            listView.setSlidePosition(position);
                            onResetSlide();
                        }
                    }
                }

                return true;
            }
        });

        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {

                // The drafts folder is local only, so it just reloads. Other folders request a
                // sync and a cache refresh, and the spinner is stopped later in showItems or
                // onSyncFinish.
                if (currentNoteBook != null && TextUtils.equals(currentNoteBook.getCid(), "-2")) {
                    loadNotes();
                } else {
                    SyncManager.getInstance(getActivity()).setNeedSync(true);
                    noteCache.refresh();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions below the header count belong to the search bar. In search mode,
                // cleanup runs before the item is handled.
                if (position < listView.getHeaderViewsCount()) {
                    return;
                }
                if (searchMode) {
                    NoteListFragment.this.onBackPressedCleanup();
                }

                Object item = parent.getItemAtPosition(position);
                if (item instanceof NoteBook) {
                    NoteBook noteBook = (NoteBook) item;
                    NoteBookItemView itemView = (NoteBookItemView) view;
                    // A notebook whose checkbox is already ticked is unselected. An unticked one
                    // is opened, even in choice mode, where ticking goes through onSelectNoteBook
                    // instead.
                    if (itemView.checkBox.isChecked()) {
                        toggleNoteBookSelection(noteBook);
                    } else {
                        openNoteBookFolder(noteBook);
                    }
                } else if (item instanceof Note) {
                    Note note = (Note) item;
                    if (choiceMode) {
                        toggleNoteSelection(note);
                    } else {

                        // Drafts open directly in the editor as a draft. Other notes with a
                        // non-zero edit status are uploaded first, then the detail screen opens
                        // with the owning notebook, which falls back to an empty cid at root.
                        if (currentNoteBook != null && TextUtils.equals(currentNoteBook.getCid(), "-2")) {
                            Intent intent = new Intent(activity, CreateNoteActivity.class);
                            intent.putExtra("editMode", true);
                            intent.putExtra("editPos", -1);
                            intent.putExtra("note", note);
                            intent.putExtra("releateId", note.getCid());
                            intent.putExtra("isSaveDraft", true);
                            intent.putExtra("isShowSaveDraftPmt", false);
                            startActivity(intent);
                        } else {

                            if (note.getEditStatus() != 0) {

                                updateNoteTop(note.getCid());
                            }

                            Intent intent = new Intent(activity, ShowNoteActivity.class);
                            intent.putExtra("noteId", note.getCid());
                            if (currentNoteBook != null) {
                                intent.putExtra("notebookCid", currentNoteBook.getCid());
                                intent.putExtra("notebookName", currentNoteBook.getName());
                            } else {
                                String notebookCid = note.getNotebookCid();
                                NoteBook noteBook = noteBookManager.getNoteBook(notebookCid);
                                if (noteBook != null) {
                                    intent.putExtra("notebookCid", noteBook.getCid());
                                    intent.putExtra("notebookName", noteBook.getName());
                                } else {

                                    intent.putExtra("notebookCid", "");
                                    intent.putExtra("notebookName", "根目录");
                                }

                            }
                            startActivity(intent);
                        }

                    }
                }
            }
        });

        titleBar.setOnSelectAllListener(new OnSelectAllListener() {

            @Override
            public void onSelectAll(boolean selectAll) {
                selectAll(selectAll);
            }
        });
    }

    /**
     * Dims the row with maskView while the popup is open and undims it on dismiss. The first
     * button's label follows the note's top flag. Drafts (edit status 5) offer only delete, and
     * search mode hides the top action.
     */
    private void showNotePopup(final Note b, final NoteItemView a, boolean searchMode) {
        if (b != null) {
            a.maskView.setVisibility(View.VISIBLE);
            View mToolView = LayoutInflater.from(activity).inflate(R.layout.pw_toolbar_3, null);
            final PopupWindow mToolbarWindow = new PopupWindow(mToolView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mToolbarWindow.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(android.R.color.transparent)));
            mToolbarWindow.setOutsideTouchable(true);
            mToolbarWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    a.maskView.setVisibility(View.GONE);
                }
            });
            Button btn0 = (Button) mToolView.findViewById(R.id.btn0);
            btn0.setText(b.getTop() == 1 ? activity.getString(R.string.grouplist_Unpin) : activity.getString(R.string.grouplist_Top));
            btn0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mToolbarWindow != null && mToolbarWindow.isShowing()) {
                        mToolbarWindow.dismiss();
                    }
                    onTopNote(b);
                }
            });
            View line0 = mToolView.findViewById(R.id.line0);
            View line1 = mToolView.findViewById(R.id.line1);
            Button btn1 = (Button) mToolView.findViewById(R.id.btn1);
            btn1.setText(getString(R.string.common_move));
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mToolbarWindow != null && mToolbarWindow.isShowing()) {
                        mToolbarWindow.dismiss();
                    }
                    onMoveNote(b);
                }
            });
            Button btn2 = (Button) mToolView.findViewById(R.id.btn2);
            btn2.setText(getString(R.string.common_delete));
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mToolbarWindow != null && mToolbarWindow.isShowing()) {
                        mToolbarWindow.dismiss();
                    }
                    onDeleteNote(b);
                }
            });

            btn0.setVisibility(View.VISIBLE);
            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);

            line0.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);

            if (b.getEditStatus() == 5) {
                btn0.setVisibility(View.GONE);
                btn1.setVisibility(View.GONE);
                line0.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);
            }
            if (searchMode) {
                btn0.setVisibility(View.GONE);
                line0.setVisibility(View.GONE);
            }

            // The popup is measured unconstrained so it can sit just above the row. For example, a
            // row top of 400 px with a 150 px popup gives y = 250; a row top of 100 px gives -50,
            // which is raised to 30 dp (90 px at density 3).
            int width;
            int height;
            mToolView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            width = mToolView.getMeasuredWidth();
            height = mToolView.getMeasuredHeight();
            Rect rectDestroy = new Rect();
            if (a.getVisibility() == View.VISIBLE) {
                a.getGlobalVisibleRect(rectDestroy);
            }
            int yOffset = rectDestroy.top - height - 0;
            int sy = DisplayUtils.dpToPx(getContext(), 30);
            mToolbarWindow.showAtLocation(a, Gravity.TOP,
                    0, yOffset < sy ? sy : yOffset);
            // Registered so PopupRegistry can keep track of this popup alongside other open
            // popups.
            PopupRegistry.getInstance().register(mToolbarWindow);
        }
    }

    /**
     * With a limit, the check counts every loaded row, or only notes in TYPE_NOTE_ONLY mode; for
     * example, 12 rows against a limit of 9 shows a toast and changes nothing. Otherwise both
     * lists are rebuilt from displayItems, and notebooks are added even in note-only mode.
     */
    private void selectAll(boolean selectAll) {
        int count = 0;
        if (selectAll && selectLimit > 0) {
            if (viewMode != ChatExtraKeys.TYPE_NOTE_ONLY) {
                count = displayItems.size();
            } else {
                for (Parcelable p : displayItems) {
                    if (p instanceof Note) {
                        count++;
                    }
                }
            }

            if (count > selectLimit) {
                ToastUtil.showToast(activity, "最多只能加" + selectLimit + "个，全选超限了哦！");
                return;
            }
        }

        selectedNotes.clear();
        selectedNoteBooks.clear();
        if (selectAll) {

            for (Object object : displayItems) {
                if (object instanceof NoteBook) {
                    NoteBook noteBook = (NoteBook) object;
                    selectedNoteBooks.add(noteBook);
                } else if (object instanceof Note) {
                    Note note = (Note) object;
                    selectedNotes.add(note);
                }
            }
        }
        updateSelectionCount();
        adapter.notifyDataSetChanged();
    }

    private void toggleNoteSelection(Note note) {
        boolean found = false;

        // Matches by cid rather than by object, because the displayed row (often a NoteInfo) and
        // the stored selection can be different objects for the same note.
        for (int i = 0; i < selectedNotes.size(); i++) {
            if (selectedNotes.get(i).getCid().equals(note.getCid())) {
                selectedNotes.remove(i);
                found = true;
                break;
            }
        }

        if (!found) {
            if (selectLimit > 0) {
                int count;
                if (viewMode != ChatExtraKeys.TYPE_NOTE_ONLY) {
                    count = selectedNotes.size() + selectedNoteBooks.size();
                } else {
                    count = selectedNotes.size();
                }

                // Uses >= because one more is about to be added; with a limit of 5 and five
                // already chosen, the sixth is refused.
                if (count >= selectLimit) {
                    ToastUtil.showToast(activity, "最多只能加" + selectLimit + "个，不能再加了哦！");
                    return;
                }
            }

            selectedNotes.add(note);
        }
        adapter.notifyDataSetChanged();
        updateSelectionCount();
    }

    /**
     * Same toggle-by-cid and limit rule as toggleNoteSelection, applied to notebooks; in note-only
     * mode, notebooks do not count toward the limit.
     */
    private void toggleNoteBookSelection(NoteBook noteBook) {
        boolean found = false;

        for (int i = 0; i < selectedNoteBooks.size(); i++) {
            if (selectedNoteBooks.get(i).getCid().equals(noteBook.getCid())) {
                selectedNoteBooks.remove(i);
                found = true;
                break;
            }
        }

        if (!found) {
            if (selectLimit > 0) {
                int count;
                if (viewMode != ChatExtraKeys.TYPE_NOTE_ONLY) {
                    count = selectedNotes.size() + selectedNoteBooks.size();
                } else {
                    count = selectedNotes.size();
                }

                if (count >= selectLimit) {
                    ToastUtil.showToast(activity, "最多只能加" + selectLimit + "个，不能再加了哦！");
                    return;
                }
            }

            selectedNoteBooks.add(noteBook);
        }
        adapter.notifyDataSetChanged();
        updateSelectionCount();
    }

    /**
     * Builds the create/actions popup for the current context. At root, an openedState of 1
     * selects the shared root menu. Inside a notebook, the second flag is true only below level 5,
     * and the last flag marks a notebook whose parent is not found locally.
     */
    public void showCreateMenu(View view) {
        NotePopupMenu menu = new NotePopupMenu();
        menu.setListener(new NotePopupMenu.Listener() {

            @Override
            public void onCreateNoteBook() {

                createNewNoteBook();
            }

            @Override
            public void onCreateNote() {

                createNote();
            }

            @Override
            public void onMoveNotes() {

                openFolderPickerAgain();
            }

            @Override
            public void onForward() {

                // Source type 10 marks a notebook forward, while forwardNote uses 2 for a single
                // note.
                SourceData sourceData = new SourceData();
                sourceData.setSourceType(10);
                sourceData.setNoteBook(currentNoteBook);
                ForwardHelper2.forward(activity, sourceData);
            }

            @Override
            public void onCollect() {

                if (currentNoteBook != null) {
                    ResourceHelper.collectNoteBook(activity, currentNoteBook);
                }
            }

            @Override
            public void onSelectFolder() {

                openFolderPicker();
            }

            @Override
            public void onEdit() {
                // Passes the parent notebook when it exists locally, so the editor knows where the
                // notebook sits.
                if (currentNoteBook != null) {
                    Intent intent = new Intent(getActivity(), NoteBookEditActivity.class);
                    intent.putExtra("noteBook", currentNoteBook);

                    String pcid = currentNoteBook.getPcid();
                    NoteBookManager nm = NoteBookManager.getInstance(activity);
                    NoteBook pnb = nm.getNoteBook(pcid);
                    if (pnb != null) {
                        intent.putExtra("pNoteBook", pnb);
                    }
                    startActivity(intent);
                }
            }
        });

        PopupWindow popupMenu = null;
        if (currentNoteBook == null) {
            if (openedState == 1) {
                popupMenu = menu.createSharedRootMenu(activity);
            } else {
                popupMenu = menu.createRootMenu(activity);
            }
        } else {
            boolean isFirstLevel = NoteBookManager.getInstance(activity).getNoteBook(currentNoteBook.getPcid()) == null;
            if (currentNoteBook.getOpenedState() == 2) {
                popupMenu = menu.createNoteBookMenu(activity, currentNoteBook.getLevel() < 5 ? true : false, true, isFirstLevel);
            } else {
                popupMenu = menu.createNoteBookMenu(activity, currentNoteBook.getLevel() < 5 ? true : false, true, isFirstLevel);
            }
        }

        // Anchored at the top right, 8 dp in from the edge and 64 dp down, independent of the
        // tapped view's position.
        popupMenu.showAtLocation(view, Gravity.TOP | Gravity.RIGHT, DisplayUtils.dpToPx(getActivity(), 8), DisplayUtils.dpToPx(getActivity(), 64));

        PopupRegistry.getInstance().register(popupMenu);
    }

    /**
     * Opens folder selection under the current notebook; the result arrives under
     * REQUEST_SELECT_FOLDER.
     */
    private void openFolderPicker() {
        Intent intent = new Intent(activity, FolderSelectActivity.class);
        intent.putExtra("pNoteBook", currentNoteBook);
        startFragmentForResult(intent, REQUEST_SELECT_FOLDER);
    }

    private void openFolderPickerAgain() {
        openFolderPicker();
    }

    /**
     * Clears the title bar, sets type 0, and restores the friend group saved in the arguments
     * under "selNoteGroup".
     */
    private void refreshTitleBar() {
        if (titleBar != null) {
            titleBar.reset();
            titleBar.setType(0);

            if (getArguments() != null) {
                NoteGroup selNoteGroup = (NoteGroup) getArguments().getParcelable("selNoteGroup");
                titleBar.setSelFriendGroup(selNoteGroup);
            }
        }
    }

    @Subscribe
    public void onSyncFinish(SyncFinishEvent event) {
        if (listView.isRefreshing()) {
            listView.onRefreshComplete();
        }
        if (event.isSuccess()) {
            updateText.setText("同步完毕");
            updateIcon.setImageResource(R.drawable.icon_note_updated);
        } else {
            updateText.setText("同步失败，请稍后重试");
            updateIcon.setImageResource(R.drawable.icon_note_updated_failed);
        }
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                updateHeader.setVisibility(View.GONE);
            }
        }, 2000);
        updateText.setTextColor(getResources().getColor(R.color.gray_868686));
        loadNotes();
    }

    @Subscribe(sticky = true)
    public void onNotifyDataSetChanged(NotifyDataEvent event) {
        loadNotes();
    }

    private void loadNotes() {

        // An empty search would match nothing useful, and a fragment that is not resumed has no
        // visible list to fill.
        if (searchMode && TextUtils.isEmpty(keyword)) {
            return;
        }

        if (!isResumed()) {
            return;
        }

        // Cancelling the previous task keeps an older, slower query from overwriting newer
        // results; showItems also checks isCancelled.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }

        loadTask = new AsyncTask<Void, Integer, List<Parcelable>>() {

            private List<Note> kept;

            @Override
            protected void onPreExecute() {

                // The spinner appears only on the first load, so reloads over an existing list do
                // not flash.
                if (displayItems.isEmpty()) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                listView.resetFooter();
            }

            @Override
            protected List<Parcelable> doInBackground(Void... params) {

                return loadItems(params);
            }

            @Override
            protected void onPostExecute(List<Parcelable> items) {

                showItems(items);
            }

            // Runs off the UI thread and touches only managers and local variables. A keyword
            // searches the drafts or all notebooks and notes. Otherwise it lists the current
            // notebook's children and notes, or the root notebooks and root notes.
            protected List<Parcelable> loadItems(Void... params) {

                Collections.sort(noteBookManager.getAllNoteBooks());
                List<NoteBook> noteBooks = null;
                List<Note> allNotes = null;
                if (keyword != null) {
                    if (currentNoteBook != null && TextUtils.equals(currentNoteBook.getCid(), "-2")) {
                        allNotes = searchDraftNotes(keyword);
                    } else {
                        noteBooks = queryNoteBooks(keyword);
                        allNotes = searchNotes(keyword);
                    }
                } else {
                    if (currentNoteBook != null) {
                        noteBooks = noteBookManager.getChildNoteBooks(currentNoteBook.getCid());
                        // Children that isChangedOpenedState reports as differing take the
                        // parent's sharing state, group ids and introduction, and are saved, so
                        // the database follows the parent.
                        for (NoteBook note : noteBooks) {
                            if (note.isChangedOpenedState(currentNoteBook)) {
                                note.setOpenedState(currentNoteBook.getOpenedState());
                                note.setFriendsGroupIds(currentNoteBook.getFriendsGroupIds());
                                note.setCircleGroupIds(currentNoteBook.getCircleGroupIds());
                                note.setIntroduce(currentNoteBook.getIntroduce());
                                noteBookManager.updateNoteBook(note);
                            }
                        }
                        if (TextUtils.equals(currentNoteBook.getCid(), "-2")) {
                            allNotes = noteManager.getNotesByEditStatus(5);
                        } else {
                            allNotes = noteManager.getNotesByNoteBook(currentNoteBook.getCid());
                        }
                    } else {
                        noteBooks = noteBookManager.getRootNoteBooks();
                        if (openedState != -1 && noteBooks != null) {
                            // Walks backwards so removals do not skip elements. Positive states
                            // fold to 1; with openedState 1, states [0, 2, 1] keep the last two
                            // and drop the first.
                            for (int i = noteBooks.size() - 1; i >= 0; i--) {
                                NoteBook nb = noteBooks.get(i);
                                int s = nb.getOpenedState();
                                if (s > 0) {
                                    s = 1;
                                }
                                if (s != openedState) {
                                    noteBooks.remove(i);
                                }
                            }
                        }
                        // Loose root notes appear only in the unshared or unfiltered root listing
                        // (openedState of 0 or less).
                        if (openedState <= 0) {
                            allNotes = noteManager.getRootNotes();
                        } else {
                            allNotes = new ArrayList<Note>();
                        }
                    }
                }

                List<Parcelable> items = new ArrayList<Parcelable>();

                // Only the browsing root gets the drafts folder. It is appended after the real
                // notebooks, with cid "-2" and a count of edit-status-5 notes.
                if (!searchMode && !choiceMode && currentNoteBook == null) {
                    NoteBook note = new NoteBook();
                    note.setName("草稿箱");
                    note.setOpenedState(0);
                    note.setCid("-2");
                    note.setNumCount(noteManager.countByEditStatus(5));
                    if (noteBooks == null) {
                        noteBooks = new ArrayList<NoteBook>();
                    }
                    noteBooks.add(note);
                }

                if (noteBooks != null) {
                    items.addAll(noteBooks);
                }

                // With no notes, in search mode, or in the drafts folder, notes go into items
                // directly. Otherwise items carries only notebooks and the notes wait for the
                // shared-statistics merge.
                if (allNotes == null || allNotes.isEmpty() || searchMode) {
                    if (allNotes != null) {
                        items.addAll(allNotes);
                    }
                } else {
                    // The notes kept aside go into a new list of this load's own. showItems hands
                    // it to pendingNotes on the UI thread, which alone reads and clears that field,
                    // so a share result merging an earlier load never empties this one.
                    kept = new ArrayList<Note>();
                    if (currentNoteBook != null && TextUtils.equals(currentNoteBook.getCid(), "-2")) {
                        if (allNotes != null) {
                            items.addAll(allNotes);
                        }
                    } else {

                        kept.addAll(allNotes);
                    }
                }

                return items;
            }

            // Runs on the UI thread and skips everything once the activity is finishing or the
            // task was cancelled.
            protected void showItems(List<Parcelable> items) {
                if (ImageLoader2.isFinishing(activity)) {
                    return;
                }

                if (isCancelled()) {
                    return;
                }

                if (listView.isRefreshing()) {
                    listView.onRefreshComplete();
                }
                // Paging is off for this list, so the footer is marked complete one second after
                // each load.
                listView.setHasMoreData(false);
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        listView.onLoadMoreComplete(true, "");
                    }
                }, 1000);

                if (kept != null) {
                    pendingNotes = kept;
                } else {
                    pendingNotes.clear();
                }
                // Pending notes first replace only the notebook rows, leaving the previous note
                // rows visible until handleShareResult swaps them. With nothing pending, the whole
                // list is replaced at once.
                if (pendingNotes != null && !pendingNotes.isEmpty()) {

                    refreshNoteBooks(items);

                    loadShareNotes();
                } else {
                    displayItems.clear();
                    displayItems.addAll(items);
                    loadingView.setVisibility(View.GONE);
                    updateEmptyView();
                }

                // Order is persisted for every listing except the drafts folder.
                if (currentNoteBook == null || !TextUtils.equals(currentNoteBook.getCid(), "-2")) {
                    persistOrderChanges();
                }

                if (!displayItems.isEmpty()) {
                    searchContainer.setVisibility(View.VISIBLE);
                } else {
                    searchContainer.setVisibility(View.GONE);
                }

                loadFriendFlowers();

                adapter.notifyDataSetChanged();

                // The select-all control is shown once there are rows; this code never hides it
                // again.
                if (choiceMode) {
                    if (!displayItems.isEmpty()) {
                        titleBar.selectAllView.setVisibility(View.VISIBLE);
                    }
                }
            }
        };

        loadTask.executeOnExecutor(executor, new Void[0]);
    }

    /**
     * Requests flower data for the logged-in user only, and applies it only when the response
     * reports result 1 with a non-null list.
     */
    public void loadFriendFlowers() {
        List<String> puids = new ArrayList<String>();
        String tuid = ApiUrls.getPuid(activity);
        if (!TextUtils.isEmpty(tuid)) {
            puids.add(tuid);
            if (!puids.isEmpty()) {
                FriendFlowerRequest request = new FriendFlowerRequest(activity);
                request.setPuids(puids);
                request.load(new TaskCallback() {

                    @Override
                    public void onPostExecute(Object result) {
                        if (ImageLoader2.isFinishing(getActivity())) {
                            return;
                        }

                        if (result != null) {
                            TDataList<FriendFlowerData> friendFlowers = (TDataList<FriendFlowerData>) result;
                            if (friendFlowers.getResult() == 1) {
                                if (friendFlowers.getData().getList() != null) {

                                    updateFriendFlower(friendFlowers.getData().getList());
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Applies the first entry whose puid matches the current user to the adapter; later entries
     * are ignored.
     */
    private void updateFriendFlower(List<FriendFlowerData> list) {
        String tuid = ApiUrls.getPuid(activity);
        for (FriendFlowerData data : list) {
            if (TextUtils.equals(tuid, data.getPuid())) {
                friendFlower = data;
                adapter.setFriendFlower(friendFlower);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Removes every notebook row, stepping i back so the element shifted into slot i is not
     * skipped, then appends the new notebooks. The list briefly holds old notes before new
     * notebooks, and handleShareResult later moves the notes to the end.
     */
    private void refreshNoteBooks(List<Parcelable> items) {
        if (items != null) {
            for (int i = 0; i < displayItems.size(); i++) {
                Parcelable object = displayItems.get(i);
                if (object instanceof NoteBook) {
                    displayItems.remove(i);
                    i--;
                }
            }
            for (int i = 0; i < items.size(); i++) {
                Parcelable object = items.get(i);
                if (object instanceof NoteBook) {
                    displayItems.add(object);
                }
            }
        }
    }

    /**
     * Beyond showing or hiding the empty view, this also enables the drafts folder's clear button
     * only when rows exist. The arrow appears only for the empty browsing root.
     */
    private void updateEmptyView() {
        if (displayItems.size() > 0) {
            if (currentNoteBook != null && TextUtils.equals(currentNoteBook.getCid(), "-2")) {
                rightButton.setTextColor(0xff0099ff);
                rightButton.setClickable(true);
            }
            emptyView.setVisibility(View.GONE);
        } else {

            if (!searchMode) {
                if (choiceMode) {
                    emptyArrow.setVisibility(View.GONE);
                } else {
                    if (currentNoteBook != null) {
                        emptyArrow.setVisibility(View.GONE);
                    } else {
                        emptyArrow.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                emptyArrow.setVisibility(View.GONE);
            }

            if (currentNoteBook != null && TextUtils.equals(currentNoteBook.getCid(), "-2")) {
                rightButton.setTextColor(0xff666666);
                rightButton.setClickable(false);
            }
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private List<NoteBook> queryNoteBooks(String keyword) {

        return noteCache.searchNoteBooks(keyword);
    }

    /**
     * Keeps a draft when its title or its plain-text content contains the keyword, using
     * case-sensitive String.contains. It removes from the end so indexes stay valid, and passes a
     * null result through.
     */
    private List<Note> searchDraftNotes(String keyword) {
        List<Note> result = noteManager.searchDrafts(keyword);
        if (result == null) {
            return null;
        }
        for (int i = result.size() - 1; i >= 0; i--) {
            Note note = result.get(i);
            if (!TextUtils.isEmpty(note.getTitle()) && note.getTitle().contains(keyword)) {
                continue;
            }
            ContentItems contentItems = new ContentItems(activity);
            contentItems.setContentText(note.getContent());
            String txtText = contentItems.getTxtContentText();

            if (!TextUtils.isEmpty(txtText) && txtText.contains(keyword)) {
                continue;
            }

            result.remove(i);
        }
        return result;
    }

    /**
     * Same title-or-text filter as searchDraftNotes, applied to all notes returned by the manager.
     */
    public List<Note> searchNotes(String keyword) {

        List<Note> result = noteManager.searchNotes(keyword);
        if (result == null) {
            return null;
        }
        for (int i = result.size() - 1; i >= 0; i--) {
            Note note = result.get(i);
            if (!TextUtils.isEmpty(note.getTitle()) && note.getTitle().contains(keyword)) {
                continue;
            }
            ContentItems contentItems = new ContentItems(activity);
            contentItems.setContentText(note.getContent());
            String txtText = contentItems.getTxtContentText();

            if (!TextUtils.isEmpty(txtText) && txtText.contains(keyword)) {
                continue;
            }

            result.remove(i);
        }
        return result;
    }

    @Subscribe
    public void refreshNoteList(RefreshEvent event) {

        if (isResumed()) {
            loadNotes();
        }
    }

    /**
     * Passes the root sharing state and, inside a notebook, the parent notebook to the editor.
     */
    public void createNewNoteBook() {
        Intent intent = new Intent(getActivity(), NoteBookEditActivity.class);
        intent.putExtra("openedState", openedState);
        if (currentNoteBook != null) {
            intent.putExtra("pNoteBook", currentNoteBook);
        }

        startActivityForResult(intent, REQUEST_NEW_NOTEBOOK);
    }

    /**
     * Proceeds only when the login check passes. Starting through the host activity sends the
     * result to that activity rather than to this fragment.
     */
    public void createNote() {
        LoginManager.getInstance(activity).getUserInfo();
        if (LoginHelper.checkLogin(getContext(), false)) {
            Intent intent = new Intent(getActivity(), CreateNoteActivity.class);
            intent.removeExtra("animType");
            intent.putExtra("noteBook", currentNoteBook);
            intent.putExtra("isSaveDraft", true);
            getActivity().startActivityForResult(intent, 0xf312);
        }
    }

    @Override
    public void openNoteBookFolder(NoteBook noteBook) {

        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        } else {
            args = new Bundle(args);
        }
        args.putParcelable("noteBook", noteBook);

        newInstance(args);

        Intent intent = new Intent(getActivity(), NoteListFragment.class);
        intent.putExtras(args);

        ActivityLauncher.launchForResult(getActivity(), intent, REQUEST_SEARCH);
    }

    @Override
    public boolean canGoBack() {
        if (choiceMode) {
            Intent intent = new Intent();
            intent.putExtras(getArguments());
            activity.setResult(12, intent);
        }

        return getFragmentManager().getBackStackEntryCount() > 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A finished move only closes swiped rows; the list itself updates through the usual
        // reload events.
        if (requestCode == REQUEST_MOVE && resultCode == Activity.RESULT_OK) {
            listView.closeOpenedItems();
        } else if (requestCode == REQUEST_SEARCH) {
            // A confirmed result is passed straight up and this screen finishes, so nested folder
            // and search screens unwind to the original caller.
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            } else if (resultCode == 3) {
                // Result 3 is passed upward only from search mode or inside a notebook, which lets
                // nested screens close back to the root listing.
                if (searchMode || currentNoteBook != null) {
                    activity.setResult(resultCode);
                    activity.finish();
                }
            } else if (data != null) {
                ArrayList<Note> listSelectedNote = data.getParcelableArrayListExtra("listSelectedNote");
                ArrayList<NoteBook> listSelectedNoteBook = data.getParcelableArrayListExtra("listSelectedNoteBook");
                // A returned selection replaces the current one unless it exceeds the limit; for
                // example, 7 items against a limit of 5 shows a toast and keeps the old selection.
                int count = 0;
                if (selectLimit > 0) {
                    if (viewMode != ChatExtraKeys.TYPE_NOTE_ONLY) {
                        count = listSelectedNote.size() + listSelectedNoteBook.size();
                    } else {
                        count = listSelectedNote.size();
                    }

                    if (count > selectLimit) {
                        ToastUtil.showToast(activity, "最多只能加" + selectLimit + "个，不能再加了哦！");
                        return;
                    }
                }

                if (listSelectedNote != null) {
                    selectedNotes.clear();
                    selectedNotes.addAll(listSelectedNote);
                }

                if (listSelectedNoteBook != null) {
                    selectedNoteBooks.clear();
                    selectedNoteBooks.addAll(listSelectedNoteBook);
                }

                adapter.notifyDataSetChanged();
                updateSelectionCount();
            }

        }
    }

    public ArrayList<Note> getAllNotes() {

        return notes;
    }

    public ArrayList<Note> getCachedNotes() {

        return cachedNotes;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onTopNoteBook(NoteBook noteBook) {
        listView.closeOpenedItems();

        noteBook.setTop(1 - noteBook.getTop());
        boolean changed = persistOrderChanges();
        if (!changed) {
            noteBookManager.updateTop(noteBook);
            updateNoteBookTop(noteBook.getCid());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTopNote(Note note) {
        listView.closeOpenedItems();

        note.setTop((note.getTop() == 1 ? 0 : 1));
        boolean changed = persistOrderChanges();
        if (!changed) {
            noteManager.saveNote(note, false);
            updateNoteTop(note.getCid());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onEditNoteBook(NoteBook noteBook) {
        Intent intent = new Intent(getActivity(), NoteBookEditActivity.class);
        intent.putExtra("noteBook", noteBook);
        if (currentNoteBook != null) {
            intent.putExtra("pNoteBook", currentNoteBook);
        }
        startActivity(intent);
        listView.closeOpenedItems();
    }

    /**
     * Reads the sort value of the first adapter row through NoteOperator.getOrder.
     */
    private double getFirstItemValue() {
        Object object = adapter.getItem(0);
        return NoteOperator.getOrder(object);
    }

    @Override
    public void onDeleteNoteBook(final NoteBook a) {

        String deleteInfoFormat = getString(R.string.note_notedeleteinfo);
        String info = a.getNumCount() == 0 ? "真的要删除笔记文件夹吗？" : String.format(deleteInfoFormat, a
                .getNumCount());
        new ConfirmDialog(getActivity()).setMessageText(info)
                .setNegativeButton(getString(R.string.something_xuexitong_cancle), null)
                .setPositiveButton(getString(R.string.something_xuexitong_delete), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteNoteBook(a);
                    }
                }).show();
    }

    private FolderItem buildFolderItem(NoteBook noteBook) {

        FolderItem folderItem = new FolderItem();
        folderItem.setCid(noteBook.getCid());
        folderItem.setFolderName(noteBook.getName());
        folderItem.setOpenedState(noteBook.getOpenedState());
        return folderItem;
    }

    @Override
    public void onMoveNoteBook(NoteBook a) {
        listView.closeOpenedItems();
        Intent intent = new Intent(activity, MoveFolderActivity.class);
        intent.putExtra("selNoteBook", a);
        getActivity().startActivityForResult(intent, REQUEST_MOVE);
    }

    @Override
    public void onMoveNote(Note note) {
        listView.closeOpenedItems();
        Intent intent = new Intent(activity, MoveFolderActivity.class);
        intent.putExtra("selNote", note);
        getActivity().startActivityForResult(intent, REQUEST_MOVE);
    }

    /**
     * Deletes locally, then requests a sync and a cache refresh; no reload happens here.
     */
    private void deleteNoteBook(NoteBook a) {
        noteBookManager.deleteNoteBook(a);
        listView.closeOpenedItems();
        SyncManager.getInstance(activity).setNeedSync(true);
        noteCache.refresh();
    }

    @Override
    public void onDeleteNote(final Note a) {
        String info = a.getEditStatus() == 5 ? "删除草稿后将无法恢复！确认删除？" : "删除笔记后将无法恢复！确认删除？";
        new ConfirmDialog(getActivity()).setTitleText("提示").setMessageText(info).setNegativeButton("取消", null)
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteNote(a);
                    }
                }).show();
    }

    @Override
    public void onShareNote(final Note a) {
        new ConfirmDialog(getActivity()).setMessageText("共享后该笔记将移动到“共享”文件夹下，确定此操作？")
                .setNegativeButton(getString(R.string.comment_cancle), null)
                .setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shareNote(a);
                    }
                }).show();
    }

    @Override
    public void onCancelShareNote(final Note a) {

        new ConfirmDialog(getActivity()).setMessageText("取消共享后，该笔记将移动到根目录下，确定此操作？")
                .setNegativeButton(getString(R.string.comment_cancle), null)
                .setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        moveNoteToRoot(a);
                    }
                }).show();
    }

    @Override
    public void onPraiseNote(NoteInfo noteInfo) {
        togglePraise(noteInfo);
    }

    @Override
    public void onResetSlide() {
        listView.resetSlideState();
    }

    @Override
    public void onSelectNoteBook(NoteBook noteBook) {
        toggleNoteBookSelection(noteBook);
    }

    /**
     * Moving into the notebook provided by ShareNoteBookProvider is what sharing means here.
     */
    private void shareNote(Note note) {

        moveNote(note, new ShareNoteBookProvider(activity).getShareNoteBook().getCid());
        listView.closeOpenedItems();
    }

    /**
     * The root is represented by an empty notebook cid, as in the item click fallback.
     */
    private void moveNoteToRoot(Note note) {

        moveNote(note, "");
        listView.closeOpenedItems();
    }

    /**
     * Saves locally first, then uploads the note by cid.
     */
    private void moveNote(Note note, String notebookCid) {
        note.setNotebookCid(notebookCid);
        noteManager.saveNote(note, false);
        updateNoteTop(note.getCid());
    }

    /**
     * Deleting a draft reloads right away. A normal note is uploaded; the upload's NotifyDataEvent reloads.
     */
    private void deleteNote(Note note) {
        if (currentNoteBook != null && TextUtils.equals(currentNoteBook.getCid(), "-2")) {
            noteManager.deleteDraft(note);
            listView.closeOpenedItems();
            loadNotes();
        } else {
            noteManager.deleteNote(note);
            listView.closeOpenedItems();
            updateNoteTop(note.getCid());
        }
    }

    /**
     * Reloads only when the upload result reports a non-zero result; a null result or zero leaves
     * the list unchanged.
     */
    private void updateNoteBookTop(String cid) {
        if (!TextUtils.isEmpty(cid)) {
            noteCache.uploadNoteBook(cid, new AsyncTaskListener() {

                @Override
                public void onPreExecute() {
                }

                @Override
                public void onPostExecute(Object result) {
                    if (result != null && ((TData) result).getResult() != 0) {
                        loadNotes();
                    }
                }

                @Override
                public void onUpdateProgress(Object progress) {
                }
            });
        }
    }

    /**
     * Uploads the note; the result is received but nothing is done with it.
     */
    private void updateNoteTop(String cid) {
        if (!TextUtils.isEmpty(cid)) {
            noteCache.uploadNote(cid, new AsyncTaskListener() {

                @Override
                public void onPreExecute() {
                }

                @Override
                public void onPostExecute(Object result) {
                    if (result != null) {
                        TData tData = (TData) result;
                        if (tData.getResult() != 0) {
                            // do nothing
                        }
                    }
                }

                @Override
                public void onUpdateProgress(Object progress) {
                }
            });
        }
    }

    /**
     * Holds isPraiseing true for the duration of the request, so togglePraise ignores repeated
     * taps, and broadcasts each state change through NoteStatusNotifier.
     */
    private class PraiseTask implements AsyncTaskListener {

        private NoteInfo info;

        public PraiseTask(NoteInfo info) {
            this.info = info;
        }

        @Override
        public void onPreExecute() {
            info.setPraiseing(true);
            NoteStatusNotifier.getInstance().notifyPraiseState(info.isPraiseing(), NotifyFrom.TOPICBODY, info);
        }

        @Override
        public void onUpdateProgress(Object progress) {
        }

        @Override
        public void onPostExecute(Object o) {
            info.setPraiseing(false);
            NoteStatusNotifier.getInstance().notifyPraiseState(info.isPraiseing(), NotifyFrom.TOPICBODY, info);
        }
    }

    /**
     * Updates the row before the request is sent. The URL is chosen from the old state first; for
     * example, isPraise 0 with 4 praises picks the praise URL, then shows 1 and 5.
     */
    private void togglePraise(NoteInfo note) {
        if (!note.isPraiseing()) {
            String url = note.getIsPraise() == 0 ? ApiUrls.getPraiseNoteUrl(getActivity(), note.getCid()) : ApiUrls.getCancelPraiseNoteUrl(
                    getActivity(), note.getCid());
            if (note.getIsPraise() == 0) {
                note.setIsPraise(1);
                note.setPraise_count(note.getPraise_count() + 1);
            } else {
                note.setIsPraise(0);
                note.setPraise_count(note.getPraise_count() - 1);
            }
            adapter.notifyDataSetChanged();

            PraiseRequest praiseRequest = new PraiseRequest(getActivity());
            praiseRequest.setListener(new PraiseTask(note));
            praiseRequest.start(new String[]{url});
        }
    }

    @Override
    public void onPraiseClick(NoteInfo noteInfo) {
        togglePraise(noteInfo);
    }

    @Override
    public void onForwardNote(NoteInfo article) {
        forwardNote(article);
    }

    /**
     * Source type 2 marks a single-note forward.
     */
    private void forwardNote(NoteInfo noteInfo) {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(2);
        sourceData.setNoteInfo(noteInfo);
        ForwardHelper2.forward(activity, sourceData);
    }

    @Override
    public void onReplyNote(NoteInfo noteInfo) {

        Intent intent = new Intent(activity, ShowNoteActivity.class);
        intent.putExtra("noteId", noteInfo.getCid());
        intent.putExtra("createrPuId", noteInfo.getCreaterPuid());
        intent.putExtra("createrId", noteInfo.getCreaterId());
        intent.putExtra("notebookCid", noteInfo.getNotebookCid());
        intent.putExtra("notebookName", noteInfo.getNotebookName());
        intent.putExtra("isScrollToReply", true);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v == leftButton) {
            activity.finish();
        } else if (titleBar != null && v == titleBar.backButton) {
            activity.finish();
        } else if (v == rightButton) {
            if (currentNoteBook != null && TextUtils.equals(currentNoteBook.getCid(), "-2")) {
                confirmClearDrafts();
            } else {
                showCreateMenu(rightButton);
            }
        } else if (v == updateHeader) {
            updateIcon.setImageResource(R.drawable.icon_note_updating);
            updateText.setText("正在同步......");
            updateText.setTextColor(getResources().getColor(R.color.gray_868686));
            syncManager.sync();
        }
    }

    private void confirmClearDrafts() {
        new ConfirmDialog(getActivity())
                .setTitleText("提示")
                .setMessageText("清空草稿后将无法恢复！确认清空？")
                .setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // clearDrafts leaves notebooks in place, so the empty view and search bar are
                // re-evaluated right after.
                clearDrafts();
                updateEmptyView();
                if (!displayItems.isEmpty()) {
                    searchContainer.setVisibility(View.VISIBLE);
                } else {
                    searchContainer.setVisibility(View.GONE);
                }
            }
        }).show();
    }

    /**
     * Collects the notebook rows currently in displayItems into a new list.
     */
    private ArrayList<NoteBook> getNoteBookItems() {
        ArrayList<NoteBook> noteBooks = new ArrayList<NoteBook>();
        for (Object object : displayItems) {
            if (object instanceof NoteBook) {
                NoteBook noteBook = (NoteBook) object;
                noteBooks.add(noteBook);
            }
        }
        return noteBooks;
    }

    /**
     * Collects the note rows currently in displayItems into a new list.
     */
    private ArrayList<Note> getNoteItems() {
        ArrayList<Note> notes = new ArrayList<Note>();
        for (Object object : displayItems) {
            if (object instanceof Note) {
                Note note = (Note) object;
                notes.add(note);
            }
        }
        return notes;
    }

    /**
     * Walks backwards, removing each note row and deleting its draft record; notebook rows are
     * kept.
     */
    private void clearDrafts() {
        for (int i = displayItems.size() - 1; i >= 0; i--) {
            Object object = displayItems.get(i);
            if (object instanceof Note) {
                displayItems.remove(i);
                Note note = (Note) object;
                noteManager.deleteDraft(note);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Backward walk removes note rows only, so notebooks keep their positions.
     */
    private void removeNoteItems() {
        for (int i = displayItems.size() - 1; i >= 0; i--) {
            Object object = displayItems.get(i);
            if (object instanceof Note) {
                displayItems.remove(i);
            }
        }
    }

    /**
     * The existing loader is destroyed first because initLoader would otherwise reuse a loader
     * with the same id and ignore the new URL. The root listing sends "0" in place of a notebook
     * cid.
     */
    private void loadShareNotes() {
        if (currentNoteBook != null && displayItems.isEmpty()) {
            loadingView.setVisibility(View.VISIBLE);
        }
        String uid = LoginManager.getInstance(getActivity()).getUid();
        loaderManager.destroyLoader(LOADER_NOTE_LIST);
        String url = currentNoteBook != null
                ? ApiUrls.getShareNoteListUrl(getActivity(), uid, currentNoteBook.getCid(), "", 0, null, 40, itemWidth, 1, 999999)
                : ApiUrls.getShareNoteListUrl(getActivity(), uid, "0", "", 0, null, 40, itemWidth, 1, 999999);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(LOADER_NOTE_LIST, args, new NoteListLoaderCallbacks());
    }

    /**
     * Raw LoaderCallbacks, so onLoadFinished casts the result to TShareNoteDataList itself.
     */
    private final class NoteListLoaderCallbacks implements LoaderManager.LoaderCallbacks {


        @Override
        public Loader<TShareNoteDataList> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_NOTE_LIST) {
                return new NoteListLoader(activity, args);
            }

            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, Object result) {
            handleShareResult(loader, (TShareNoteDataList) result);
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }

        /**
         * Destroys the finished loader so the next loadShareNotes starts clean. On result 1, each
         * pending note becomes a NoteInfo that copies praise, reply, read and permission data from
         * the server entry with the same cid. Matched entries are removed, so each is used once
         * and later searches are shorter.
         */
        public void handleShareResult(Loader<TShareNoteDataList> loader, TShareNoteDataList result) {
            loaderManager.destroyLoader(LOADER_NOTE_LIST);
            loadingView.setVisibility(View.GONE);
            if (result.getResult() == 1) {
                List<NoteInfo> sharedNotes = result.getData().getList();
                if (!pendingNotes.isEmpty()) {
                    List<NoteInfo> list = new ArrayList<NoteInfo>();
                    for (Note note : pendingNotes) {
                        NoteInfo noteInfo = buildNoteInfo(note);


                        if (sharedNotes != null) {
                            for (int i = 0; i < sharedNotes.size(); i++) {
                                NoteInfo topic_shareInfo = sharedNotes.get(i);
                                //如果通过id查询到了，保存分享的基础和权限信息
                                if (noteInfo.getCid().equals(topic_shareInfo.getCid())) {
                                    noteInfo.setIsPraise(topic_shareInfo.getIsPraise());
                                    noteInfo.setPraise_count(topic_shareInfo.getPraise_count());
                                    noteInfo.setReply_count(topic_shareInfo.getReply_count());
                                    noteInfo.setReadCount(topic_shareInfo.getReadCount());
                                    noteInfo.setReadPersonCount(topic_shareInfo.getReadPersonCount());
                                    noteInfo.setUserAuth(topic_shareInfo.getUserAuth());
                                    sharedNotes.remove(i);
                                    break;
                                }
                            }
                        }

                        list.add(noteInfo);
                    }

                    // Old note rows are replaced by the merged ones after the notebooks, then
                    // order is persisted and pendingNotes is cleared.
                    removeNoteItems();
                    displayItems.addAll(list);
                    persistOrderChanges();
                    pendingNotes.clear();
                    adapter.notifyDataSetChanged();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            listView.onLoadMoreComplete(true, "");
                        }
                    }, 1000);
                }
            } else {

                // On failure, notes are still shown, converted without server statistics.
                removeNoteItems();
                displayItems.addAll(toNoteInfos(pendingNotes));
                persistOrderChanges();
                adapter.notifyDataSetChanged();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        listView.onLoadMoreComplete(true, "");
                    }
                }, 1000);
            }
            if (choiceMode) {
                if (!displayItems.isEmpty()) {
                    titleBar.selectAllView.setVisibility(View.VISIBLE);
                }
            }
            updateEmptyView();
        }
    }

    /**
     * Every converted note takes the logged-in user as its creator, since these notes come from
     * local storage.
     */
    private NoteInfo buildNoteInfo(Note note) {

        UserInfo userInfo = LoginManager.getInstance(activity).getUserInfo();
        NoteInfo noteInfo = NoteInfo.convertFromNote(note);
        noteInfo.setCreaterId(userInfo.getId());
        noteInfo.setCreaterName(userInfo.getRealName());
        noteInfo.setCreaterPic(userInfo.getAvatarUrl());
        noteInfo.setCreaterPuid(userInfo.getPuid());
        return noteInfo;
    }

    /**
     * A null list passes through as null; otherwise each note is converted in order.
     */
    private List<NoteInfo> toNoteInfos(List<Note> notes) {

        if (notes == null) {
            return null;
        }

        List<NoteInfo> noteInfos = new ArrayList<>();

        for (int i = 0; i < notes.size(); i++) {
            noteInfos.add(buildNoteInfo(notes.get(i)));
        }

        return noteInfos;
    }

    /**
     * Returns whether NoteOperator found the displayed order different; when it did, the new order
     * is saved and the cache refreshed.
     */
    private boolean persistOrderChanges() {
        boolean isDisplayOrderChanged = noteOperator.isOrderChanged(displayItems);
        if (isDisplayOrderChanged) {
            noteOperator.saveOrder(displayItems);
            noteCache.refresh();
        }
        return isDisplayOrderChanged;
    }

    /**
     * Zero or negative times return an empty string. A time in the current year drops the year,
     * for example "03-05 14:20"; other years keep it, as in "2019-03-05 14:20".
     */
    public String formatDate(long timeMills) {
        SimpleDateFormat simpleDateFormat;
        if (timeMills <= 0) {
            return "";
        }
        simpleDateFormat = new SimpleDateFormat("yyyy");
        String currentYear = simpleDateFormat.format(new Date()).toString();
        String lastYear = simpleDateFormat.format(new Date(timeMills))
                .toString();
        if (currentYear.equals(lastYear)) {
            simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
            return simpleDateFormat.format(new Date(timeMills)).toString();
        } else {
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            return simpleDateFormat.format(new Date(timeMills)).toString();
        }

    }

    /**
     * Shows the selection count on the confirm button, counting notes only in TYPE_NOTE_ONLY mode.
     */
    public void updateSelectionCount() {
        if (choiceMode) {
            if (viewMode != ChatExtraKeys.TYPE_NOTE_ONLY) {
                int count = selectedNotes.size() + selectedNoteBooks.size();
                updateCountButton(rightButton2, count);
            } else {
                updateCountButton(rightButton2, selectedNotes.size());
            }
        }
    }

    @Override
    public void onConfirmSelection() {
        finishWithSelection();
    }

    @Subscribe
    public void toNoteBook(ToNoteBookEvent event) {

        if (activity == event.getActivity()) {
            if (event.getTarget() == null) {
                if (viewMode == ChatExtraKeys.TYPE_SWITCH_NOTEBOOK) {
                    Intent intent = new Intent(activity, NoteListFragment.class);
                    startFragment(intent);
                    activity.setResult(3);
                    activity.finish();
                    EventBus.getDefault().cancelEventDelivery(event);
                } else {
                    activity.setResult(3);
                    activity.finish();
                }
            }
        }
    }
}
