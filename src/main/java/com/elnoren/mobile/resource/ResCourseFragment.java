/*
 * Shows the signed-in user's courses and course folders as a swipeable list, and lets the user
 * open, search, create, move, rename and delete them. Course data comes from the ResourceManager2
 * singleton. loadCourses and reloadCourses ask it to load, and its load and data listeners hand
 * back a flat list. applyCourses attaches that list under the shared root, sorts every folder
 * level and displays one folder through enterFolder, which refills the resources list the adapter
 * reads. currentResource records the folder on screen and drives the title, the right button, back
 * navigation and the empty-state tips. The arguments bundle must be set before onCreateView reads
 * it, and listeners added in onAttach and onActivityCreated are removed in onDetach and
 * onDestroyView.
 */
package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.aphone.WebLauncher;
import com.elnoren.fanya.common.FanyaConfig;
import com.elnoren.fanya.common.api.AppUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.fanya.ui.CourseChapterSelectorActivity;
import com.elnoren.mobile.group.branch.GroupBranchLauncher;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.resource.db.ResourceDao;
import com.elnoren.mobile.resource.home.HomeFragment;
import com.elnoren.mobile.resource.ui.AlreadyEndClassActivity;
import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.elnoren.mobile.resource.ui.ResCourseSearchActivity;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppLoader;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.widget.IconDrawable;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.StringUtils;
import com.fanzhou.util.ToastUtil;
import com.fanzhou.loader.Result;
import com.fanzhou.widget.LoadMoreFooter;
import com.fanzhou.widget.MenuPopupWindow;
import com.fanzhou.widget.SwipeListView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment handles clicks itself for the back button, the right button, the search bar and the
 * toolbar. It handles list item clicks, and it serves as the adapter's action listener for swipe
 * actions: folder edit, subscribe, move and delete.
 */
public class ResCourseFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ResCourseAdapter.CourseActionListener {
    public static final int TYPE_ALL_COURSES = 1;
    public static final int TYPE_SELF_COURSES = 2;

    /**
     * MODE_NORMAL enables swiping, editing and opening of resources. MODE_OTHER is a picker:
     * tapping a course opens the chapter selector, and a chosen chapter is returned to the hosting
     * activity.
     */
    public static final int MODE_DEFAULT = 1;
    public static final int MODE_NORMAL = 0x6930;
    public static final int MODE_OTHER = 0x6931;

    /**
     * These request codes are passed to startActivityForResult, and onActivityResult uses them to
     * pick how to handle each returning screen.
     */
    private static final int REQUEST_CREATE_FOLDER = 0x9068;
    private static final int REQUEST_EDIT_FOLDER = 0x9069;
    private static final int REQUEST_SELECT_CHAPTER = 0x9070;

    /**
     * Read from the arguments. A value of 0 leaves the search bar's own container colour in place.
     */
    private int searchBarColor;

    /**
     * The folder now displayed. It is null until the first list is applied unless one is passed in
     * the arguments, and a resource with a null parent is treated as the root.
     */
    private Resource currentResource;

    private int displayMode;
    /**
     * A value of 1 makes folders open in a new screen and stops onBackPressed and canGoBack from
     * walking up a level.
     */
    private int fromType;
    /**
     * A value of 1 replaces the search bar hint with a fixed text; any other value uses the string
     * resource.
     */
    private int openType;

    private Button backButton;
    private Button rightButton;

    private TextView titleView;

    /**
     * After each successful load, parseResult passes createCourseFlag to this fragment if it is
     * still added.
     */
    private HomeFragment homeListener;

    private UserInfo userInfo;
    private SwipeListView courseListView;
    private ResCourseAdapter courseAdapter;
    private LoadMoreFooter loadMoreView;
    private View reloadView;
    private SearchBar searchBar;
    private EndClassFooter endClassView;
    private View loadingView;
    private ResourceDao resourceDao;

    private LinearLayout noCourseTipView;
    private TextView teacherCreateCourseView;
    private TextView faqView;
    private TextView bindUnitView;
    private TextView promptView;

    private ResourceOpener resourceOpener;

    private View toolbarView;

    /**
     * Set by onCourseMove and handed out, as a one-element list, by moveListener.getMoveResources.
     */
    private Resource movingResource;

    /**
     * The same list object is given to the adapter. It must be cleared and refilled in place,
     * never reassigned, or the adapter would keep showing the old list.
     */
    private List<Resource> resources = new ArrayList<>();
    /**
     * Written only by permissionListener. It gates the create menu in onClick, showCreateMenu and
     * the right-button rule in refreshTitle.
     */
    private boolean hasCreatePermission= false;
    /**
     * Its items are filled by permissionListener when permission is granted, and showCreateMenu
     * reads them back through getItems.
     */
    private MenuPopupWindow popupMenu = new MenuPopupWindow();
    //应用课程是否显示已删除过课程
    private boolean showEndCourse=false;
    //课程创建权限
    public int createCourseFlag=1;
    /**
     * Called with the create permission status. On false it only records the flag and leaves
     * popupMenu's items unchanged. On true it rebuilds the menu for the current folder: create
     * folder, create course, batch edit and the elective-course entry.
     */
    private ResourceManager2.StatusListener permissionListener = new ResourceManager2.StatusListener() {
        @Override
        public void onLoginStatus(boolean status) {
            if (isFinishing()) {
                return;
            }
            hasCreatePermission = status;
            if (hasCreatePermission){
                List<String> menu = new ArrayList<>();
                // Create folder is offered only when nothing is displayed yet, or when the
                // displayed resource's folder info has cfid -1.
                if (currentResource == null || FolderUtils.getFolderInfo(currentResource).getCfid() == -1) {
                    menu.add(getString(R.string.create_folder));
                }
                menu.add(getString(R.string.create_course));
                menu.add(getString(R.string.common_batch_edit));
                String option = getString(R.string.optional_course);
                menu.add(option);
                popupMenu.setItems(menu);
            }
        }
    };

    /**
     * Stays false until loadListener.onSuccess runs once. A list delivered to courseListener
     * before that is shown at once and then followed by a reload.
     */
    private boolean coursesLoaded = false;
    private ResourceManager2.DataListener courseListener = new ResourceManager2.DataListener() {
        @Override
        public void onEmpty() {
            // loadingView is assigned in initViews, so a null value means the view does not exist
            // yet. These listeners are registered in onAttach, before onCreateView runs.
            if (isFinishing() || loadingView == null) {
                return;
            }
        }

        @Override
        public void onLoaded(List<Resource> courses) {
            if (isFinishing() || loadingView == null) {
                return;
            }

            applyCourses(courses);
            if (!coursesLoaded) {
                reloadCourses();
            }
        }
    };

    /**
     * Returns a fragment with no arguments. onCreateView reads getArguments, so the caller has to
     * set a bundle before the fragment is shown.
     */
    public static ResCourseFragment newInstance() {
        return new ResCourseFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registering here, not when the view is created, lets data and load callbacks arrive as
        // soon as the fragment is attached. Each callback checks loadingView before touching any
        // views.
        ResourceManager2.getInstance().addListener(courseListener);
        ResourceManager2.getInstance().addListener(loadListener);
        ResourceManager2.getInstance().addListener(editListener);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_res_course, null);

        // Argument keys read here: searchBarBackgroundColor, mode (default MODE_NORMAL), openType,
        // from, and resource, the folder to start in.
        searchBarColor = getArguments().getInt("searchBarBackgroundColor");
        displayMode = getArguments().getInt("mode", MODE_NORMAL);
        openType = getArguments().getInt("openType", 0);
        fromType = getArguments().getInt("from", 0);
        currentResource = getArguments().getParcelable("resource");

        userInfo = LoginManager.getInstance(getActivity()).getUserInfo();

        resourceDao = ResourceDao.getInstance(getActivity());
        resourceOpener = new ResourceOpener(getActivity());

        // Views are built before the login check, because the logged-out branch below changes
        // their visibility.
        initViews(rootView);

        // With nobody logged in there is no list to load: the bind-unit tip is shown and the
        // search bar and right button are hidden instead.
        if (!LoginManager.getInstance(getActivity()).isLoggedIn()) {
            searchBar.setVisibility(View.GONE);
            noCourseTipView.setVisibility(View.VISIBLE);
            bindUnitView.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.GONE);
            return rootView;
        }

        // Starts the first load. The results arrive through loadListener and courseListener, which
        // then call applyCourses.
        loadCourses();

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These listeners are registered here and removed in onDestroyView, so they live only
        // while the view exists.
        ResourceActionManager.getInstance().addListener(refreshListener);

        registerListeners();
    }

    /**
     * Builds the list with the search bar as its header, then adds the deleted-courses entry and
     * the load-more footer as footers, in that order. It then wires the adapter to the shared
     * resources list and hides every status view until a load reports back.
     */
    private void initViews(View rootView) {
        backButton = (Button) rootView.findViewById(R.id.btnLeft);
        backButton.setOnClickListener(this);

        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.bookCollections_myCourse));

        rightButton = (Button) rootView.findViewById(R.id.btnRight);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_group_add, 0, 0, 0);
        rightButton.setOnClickListener(this);

        toolbarView = rootView.findViewById(R.id.toolbar);
        toolbarView.setOnClickListener(this);

        // The right button stays hidden until parseResult or refreshTitle decides to show it.
        rightButton.setVisibility(View.GONE);

        loadMoreView = new LoadMoreFooter(getActivity());
        loadMoreView.setLoadEnable(false);

        courseListView = (SwipeListView) rootView.findViewById(R.id.lv_course);
        //取消底部的分割线
        courseListView.setFooterDividersEnabled(false);
        // Swipe actions such as edit, move and delete are enabled only in MODE_NORMAL; picker mode
        // disables swiping.
        if (displayMode == MODE_NORMAL) {
            courseListView.setSwipeMode(SwipeListView.SWIPE_MODE_ENABLED);
        } else {
            courseListView.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
        }
        courseListView.setSwipeOpenOnLongPress(false);
        courseListView.setOnItemClickListener(this);
        // A long press opens the list editor for the displayed folder. On the header or a footer,
        // getItemAtPosition gives null (they were added without data), so sortable becomes false.
        courseListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Resource resource = (Resource) parent.getItemAtPosition(position);
                openCourseListEditor(resource);
                return true;
            }
        });

        searchBar = new SearchBar(getActivity());
        if (openType == 1 ){
            searchBar.setSearchText("找资料");
        }else{
            searchBar.setSearchText(R.string.elnoren_finding);
        }
        searchBar.setOnClickListener(this);
        if (searchBarColor != 0) {
            searchBar.setContainerColor(searchBarColor);
        }
        // Because a header is present, list positions are shifted by one. Item handlers therefore
        // use parent.getItemAtPosition, which accounts for the header, rather than indexing
        // resources directly.
        courseListView.addHeaderView(searchBar);

        endClassView = new EndClassFooter(getActivity());
        endClassView.setIcon(R.drawable.ic_course_end_class);
        endClassView.setLabel("已删除课程");
        endClassView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEndClassList();
            }
        });
        courseListView.addFooterView(endClassView);

        courseListView.addFooterView(loadMoreView);
        // totalItemCount counts the header and both footers too. Whenever the list holds more rows
        // than fit on screen, the load-more footer is enabled and shows its loading state;
        // otherwise it is disabled.
        courseListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > visibleItemCount) {
                    loadMoreView.setLoadEnable(true);
                    loadMoreView.showLoading();
                } else {
                    loadMoreView.setLoadEnable(false);
                }
            }
        });

        courseAdapter = new ResCourseAdapter(getActivity(), resources);
        courseAdapter.setListener(this);
        // In MODE_NORMAL the adapter is editable, and fromType 1 selects the OTHER show mode
        // instead of NORMAL. Picker mode always uses OTHER and stays non-editable.
        if (displayMode == MODE_NORMAL) {
            courseAdapter.setEditable(true);
            if (fromType == 1) {
                courseAdapter.setShowMode(ResCourseAdapter.ShowMode.OTHER.ordinal());
            } else {
                courseAdapter.setShowMode(ResCourseAdapter.ShowMode.NORMAL.ordinal());
            }
        } else {
            courseAdapter.setShowMode(ResCourseAdapter.ShowMode.OTHER.ordinal());
        }
        courseListView.setAdapter(courseAdapter);

        loadingView = rootView.findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);

        reloadView = rootView.findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);

        noCourseTipView = (LinearLayout) rootView.findViewById(R.id.no_course_tip);
        noCourseTipView.setVisibility(View.GONE);
        teacherCreateCourseView = (TextView) rootView.findViewById(R.id.teacher_create_course);
        setupCreateCourseTip();
        bindUnitView = (TextView) rootView.findViewById(R.id.bind_unit);
        setupBindUnitTip();
        faqView = (TextView) rootView.findViewById(R.id.tv_faq);
        setupFaqTip();

        // An argument toolBar of 2 hides the toolbar. A missing key defaults to 1, and any other
        // value keeps it visible.
        if(getArguments().getInt("toolBar",1) == 2){
            toolbarView.setVisibility(View.GONE);
        }else {
            toolbarView.findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        }

        //提示信息控件
        promptView = (TextView) rootView.findViewById(R.id.tv_prompt_message);
        promptView.setVisibility(View.GONE);
    }

    //打开已删除课程列表页面
    private void openEndClassList() {
        Intent intent = new Intent(getActivity(), AlreadyEndClassActivity.class);
        startActivity(intent);
    }

    /**
     * Builds the teacher tip. Both spans start at msg.length(), so only the appended label is
     * coloured and clickable, and tapping it runs createCourse. LinkMovementMethod is what lets a
     * ClickableSpan in a TextView receive taps.
     */
    private void setupCreateCourseTip() {
        String msg = "⬤  教师点击右上角╋";
        String createCourse = "新建课程";
        SpannableString ss = new SpannableString(msg + createCourse);
        ss.setSpan(new ForegroundColorSpan(0xFF0099FF), msg.length(), msg.length() + createCourse.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                createCourse();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFF0099FF);
                ds.setUnderlineText(false);
            }
        };
        ss.setSpan(clickableSpan, msg.length(), msg.length() + createCourse.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        teacherCreateCourseView.setMovementMethod(LinkMovementMethod.getInstance());
        teacherCreateCourseView.setText(ss);
    }

    /**
     * Follows the same pattern as the create-course tip: only the appended part is coloured and
     * clickable, and tapping it opens the student-number binding page.
     */
    private void setupBindUnitTip() {
        String msg = "⬤  学生找不到课程，请先";
        String content = "绑定/核实学号信息";
        SpannableString string = new SpannableString(msg + content);
        string.setSpan(new ForegroundColorSpan(0xFF0099FF), msg.length(), msg.length() + content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                openBindStudentNumber();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFF0099FF);
                ds.setUnderlineText(false);
            }
        };
        string.setSpan(clickableSpan, msg.length(), msg.length() + content.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        bindUnitView.setMovementMethod(LinkMovementMethod.getInstance());
        bindUnitView.setText(string);
    }

    /**
     * Builds one string from four parts. The second and fourth parts are drawn as IconDrawable
     * images through ImageSpan and made clickable over the same ranges. With lengths L1, L2, L3
     * and L4, the FAQ span covers [L1, L1+L2) and the service span covers [L1+L2+L3, L1+L2+L3+L4).
     * The third part stays plain text.
     */
    private void setupFaqTip() {
        String text1 = "⬤  更多问题请参考";
        String text2 = "常见问题说明";
        String text3 = "或咨询";
        String text4 = "在线客服";

        IconDrawable icon4Faq = new IconDrawable(getActivity());
        icon4Faq.setColor(0xFF0099FF);
        icon4Faq.setTextSize(12f);
        icon4Faq.setText(text2);
        // An ImageSpan draws its drawable within its bounds, so each icon is sized to its
        // intrinsic width and height first.
        icon4Faq.setBounds(0, 0, icon4Faq.getIntrinsicWidth(), icon4Faq.getIntrinsicHeight());

        IconDrawable icon4Service = new IconDrawable(getActivity());
        icon4Service.setColor(0xFF0099FF);
        icon4Service.setTextSize(12f);
        icon4Service.setText(text4);
        icon4Service.setBounds(0, 0, icon4Service.getIntrinsicWidth(), icon4Service.getIntrinsicHeight());

        SpannableString ss = new SpannableString(text1 + text2 + text3 + text4);
        ss.setSpan(new ImageSpan(icon4Faq, ImageSpan.ALIGN_BOTTOM), text1.length(), text1.length() + text2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ImageSpan(icon4Service, ImageSpan.ALIGN_BOTTOM), text1.length() + text2.length() + text3.length(), text1.length() + text2.length() + text3.length() + text4.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        ClickableSpan faqSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // The CommonUtils.isFastClick check drops rapid repeated taps. After opening the
                // page, the whole tip text is rebuilt with fresh drawables and spans.
                if (!CommonUtils.isFastClick()) {
                    openHelpPage();
                    setupFaqTip();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFF0099FF);
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan serviceSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (!CommonUtils.isFastClick()) {
                    // Opens a fixed group through GroupBranchLauncher, then rebuilds the tip the
                    // same way as the FAQ span does.
                    GroupBranchLauncher.openGroup(getActivity(), "199315", "c79edf488c594860b417eeaedd1ed628", null);
                    setupFaqTip();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xFF0099FF);
                ds.setUnderlineText(false);
            }
        };

        ss.setSpan(faqSpan, text1.length(), text1.length() + text2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(serviceSpan, text1.length() + text2.length() + text3.length(), text1.length() + text2.length() + text3.length() + text4.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        faqView.setMovementMethod(LinkMovementMethod.getInstance());
        faqView.setText(ss);
    }

    private void openBindStudentNumber() {
        String url = AppUrls.getBindStudentUrl();
        WebLauncher.getInstance().open((Context) getActivity(), "绑定学号", 2, url);
    }

    /**
     * Opens the FAQ page in the in-app web viewer with an empty title and the client tool bar
     * turned on.
     */
    private void openHelpPage() {
        WebViewerParams params = new WebViewerParams();
        params.setTitle("");
        params.setUrl(ApiUrls.getFaqUrl());
        params.setUseClientTool(1);
        Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * The editor gets operation 0 and the displayed folder's key, so currentResource must be set.
     * It is marked sortable only when the pressed item has a non-zero topsign.
     */
    private void openCourseListEditor(Resource resource) {
        Intent intent = new Intent(getActivity(), CourseListEditorActivity.class);
        intent.putExtra("operation", 0);
        intent.putExtra("folderKey", currentResource.getKey());
        boolean sortable = resource != null && resource.getTopsign() != 0;
        intent.putExtra("sortable", sortable);
        startActivity(intent);
    }

    /**
     * For the right button: with permission, createCourseFlag 1 shows the create menu and 0 opens
     * elective courses. Without permission, course creation starts straight away whatever the
     * flag.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnLeft) {
            getActivity().onBackPressed();
        } else if (id == R.id.btnRight) {
            if (createCourseFlag==1&&hasCreatePermission) {
                showCreateMenu();
            }else if (createCourseFlag==0&&hasCreatePermission){
                openElectiveCourses();
            }else {
                createCourse();
            }
        } else if (id == searchBar.getId()) {
            openSearch();
        } else if (id == R.id.tv_faq) {
            String url = ApiUrls.getFaqUrl();
            WebLauncher.getInstance().open((Context) getActivity(), "", 2, url);
        }else if (id ==  R.id.toolbar){
            scrollToTop();
        }
    }

    /**
     * Does nothing when the top is already visible. From far down, for example a first visible row
     * of 40, it first jumps to row 10 so that the smooth scroll covers only ten rows. The 20 ms
     * delay gives the jump time to apply before the smooth scroll begins.
     */
    private void scrollToTop() {
        int firstVisiblePosition = courseListView.getFirstVisiblePosition();
        int lastVisiblePosition = courseListView.getLastVisiblePosition();
        if (firstVisiblePosition == 0) {
            return;
        }
        if (firstVisiblePosition > 10) {
            courseListView.setSelection(10);
        }
        courseListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                courseListView.smoothScrollToPosition(0);
            }
        }, 20);
    }

    /**
     * 创建外部链接
     */
    private SpannableString createLinkSpan(String content, int start, int end) {
        SpannableString ss = new SpannableString(content);
        ss.setSpan(new ExternalLinkSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * 处理外部链接点击事件
     */
    class ExternalLinkSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            String url = AppUrls.getBindStudentUrl();
            WebLauncher.getInstance().open((Context) getActivity(), "", 2, url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#FF0099ff"));
            ds.setUnderlineText(false);
        }
    }

    /**
     * The home fragment given here receives createCourseFlag after each load.
     */
    public void setHomeListener(HomeFragment listener) {
        this.homeListener = listener;
    }

    /**
     * The search screen gets the current mode. In MODE_OTHER it is started for a result, so a
     * chapter picked there finishes this activity in onActivityResult just as a pick from the list
     * does.
     */
    private void openSearch() {
        Intent intent = new Intent(getActivity(), ResCourseSearchActivity.class);
        intent.putExtra("mode", displayMode);
        if (displayMode == MODE_OTHER) {
            startActivityForResult(intent, REQUEST_SELECT_CHAPTER);
        } else {
            startActivity(intent);
        }
    }

    /**
     * True only inside a subfolder and only when fromType is not 1. It uses the same condition as
     * onBackPressed.
     */
    @Override
    public boolean canGoBack() {
        return currentResource != null && currentResource.getParent() != null && fromType != 1;
    }

    /**
     * Moves up one level by showing the parent's children. Returning false at the root, or when
     * fromType is 1, leaves the back press to the host.
     */
    @Override
    public boolean onBackPressed() {
        if (currentResource != null && currentResource.getParent() != null && fromType != 1) {
            enterFolder(currentResource.getParent());
            return true;
        }
        return false;
    }

    /**
     * Create course is offered only when createCourseFlag is 1, and elective courses only with
     * permission at the root or outside a real folder. With permission the menu is the one the
     * permission listener builds for the folder shown: create folder and batch edit as well.
     */
    private void showCreateMenu() {
        List<String> menu = new ArrayList<>();
        if(createCourseFlag==1){
            String option = getString(R.string.create_course);
            menu.add(option);
        }
        if (hasCreatePermission) {
            if (currentResource == null || FolderUtils.getFolderInfo(currentResource).getCfid() == -1) {
                String selective = getString(R.string.optional_course);
                menu.add(selective);

            }
        }
        // When permission is granted, the permission listener runs again for the current folder
        // and its items replace the list built above. onClick calls this method only with
        // permission and createCourseFlag 1.
        if (hasCreatePermission) {
            permissionListener.onLoginStatus(true);
            menu = popupMenu.getItems();
        }
        popupMenu.init(getActivity(), menu);
        popupMenu.show(rightButton, Gravity.TOP | Gravity.RIGHT);
        // Menu taps are matched by their displayed text against the same string resources, so the
        // labels must stay distinct. Batch edit uses the displayed folder's key.
        popupMenu.setOnMenuItemClickListener(new MenuPopupWindow.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(String menu) {
                popupMenu.dismiss();
                if (StringUtils.isEqual(menu, getString(R.string.create_folder))) {
                    createFolder();
                } else if (StringUtils.isEqual(menu, getString(R.string.create_course))) {
                    createCourse();
                } else if (StringUtils.isEqual(menu, getString(R.string.common_batch_edit))) {
                    ResourceListEditorActivity.launch(getActivity(), currentResource.getKey());
                } else if (StringUtils.isEqual(menu, getString(R.string.optional_course))) {
                    openElectiveCourses();
                }
            }
        });
    }

    /**
     * Builds the URL from FanyaConfig.baseUrl plus a fixed path and opens it in the in-app web
     * viewer, started through the host activity.
     */
    private void openElectiveCourses() {
        String url = FanyaConfig.baseUrl + "phone/categoryHead";
        WebViewerParams params = new WebViewerParams();
        params.setTitle("自选课程");
        params.setUrl(url);
        params.setUseClientTool(1);
        Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        getActivity().startActivity(intent);
    }

    /**
     * True when the displayed resource's folder info carries cfid -1.
     */
    private boolean isNotFolder() {
        FolderInfo info = FolderUtils.getFolderInfo(currentResource);
        return info.getCfid() == -1;
    }

    /**
     * Does nothing before any folder is displayed. A successful result is handled under
     * REQUEST_CREATE_FOLDER by clearing and reloading the whole list.
     */
    private void createFolder() {
        if (currentResource == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), CourseFolderCreatorActivity.class);
        intent.putExtra("operation", 0);
        startActivityForResult(intent, REQUEST_CREATE_FOLDER);
    }

    /**
     * Sends the folder's key, cfid and name with operation 1, meaning edit. It closes the swiped
     * row, and onActivityResult applies the returned name.
     */
    private void openFolderEditor(Resource folder) {
        Intent intent = new Intent(getActivity(), CourseFolderCreatorActivity.class);
        intent.putExtra("folderKey", folder.getKey());
        intent.putExtra("folderId", FolderUtils.getFolderInfo(folder).getCfid());
        intent.putExtra("folderName", FolderUtils.getFolderInfo(folder).getFolderName());
        intent.putExtra("operation", 1);
        startActivityForResult(intent, REQUEST_EDIT_FOLDER);
        courseListView.closeOpenedItems();
    }

    /**
     * Inside a subfolder, the creator gets mode 30721 and the folder's cfid. At the root no extras
     * are sent. The cast assumes the contents of a non-root resource are a FolderInfo.
     */
    private void createCourse() {
        Intent intent = new Intent(getActivity(), CreateCourseActivity.class);
        if (currentResource != null && currentResource.getParent() != null) {
            FolderInfo contents = (FolderInfo) currentResource.getContents();
            intent.putExtra("mode", 30721);
            intent.putExtra("folderId", contents.getCfid());
        }
        startActivity(intent);
    }

    /**
     * Taps are ignored while CommonUtils.isFastClick reports a repeat. In MODE_NORMAL folders are
     * entered and other items go to ResourceOpener. In MODE_OTHER folders are entered and courses
     * open the chapter selector for a result.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!CommonUtils.isFastClick()) {
            Resource resource = (Resource) parent.getItemAtPosition(position);
            if (displayMode == MODE_NORMAL) {
                if (StringUtils.isEqual(resource.getCataid(), Resource.CATA_FOLDER)) {
                    if (fromType == 1) {
                        // With fromType 1 the folder opens as a new fragment screen that carries
                        // the folder, MODE_NORMAL and from 1, instead of being entered in place.
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("resource", resource);
                        bundle.putInt("mode", MODE_NORMAL);
                        bundle.putInt("from", 1);
                        Intent intent = new Intent(getActivity(), ResCourseFragment.class);
                        intent.putExtras(bundle);
                        startFragment(intent);
                    } else {
                        enterFolder(resource);
                    }
                } else {
                    resourceOpener.open(resource);
                }
            } else if (displayMode == MODE_OTHER) {
                if (StringUtils.isEqual(resource.getCataid(), Resource.CATA_FOLDER)) {
                    enterFolder(resource);
                } else {
                    // The selector always receives the course under the key "course", whether the
                    // item wraps a Course directly or a Clazz's course. For any other content type
                    // the bundle stays empty.
                    Object obj = resource.getContents();
                    Intent intent = new Intent(getActivity(), CourseChapterSelectorActivity.class);
                    Bundle bundle = new Bundle();
                    if (obj instanceof Course) {
                        bundle.putParcelable("course", (Course) obj);
                    } else if (obj instanceof Clazz) {
                        bundle.putParcelable("course", ((Clazz) obj).course);
                    }
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_SELECT_CHAPTER);
                }
            }
        }
    }

    /**
     * The one place where the displayed folder changes. It replaces the shown list with the
     * folder's children, notifies the adapter and refreshes the title and right button. It then
     * sets the footer and tips: at the root the deleted-courses entry follows showEndCourse; in a
     * subfolder that entry is hidden and the prompt appears only when the folder is empty.
     */
    private void enterFolder(Resource folder) {
        currentResource = folder;

        resources.clear();
        if (displayMode == MODE_OTHER) {
            // filterEndClasses removes entries from the folder's own child list, so in picker mode
            // the filtered courses also disappear from the tree.
            List<Resource> filtered = filterEndClasses(folder.getSubResource());
            resources.addAll(filtered);
        } else {
            resources.addAll(folder.getSubResource());
        }
        courseAdapter.notifyDataSetChanged();

        refreshTitle();

        if (currentResource.getParent() == null) {
            if (showEndCourse) {
                endClassView.show();
            } else {
                endClassView.hide();
            }

            // While a load is in progress, an empty root still shows the search bar and hides the
            // tip, so the tip does not flash before data arrives.
            if (!resources.isEmpty() || isLoading) {
                searchBar.setVisibility(View.VISIBLE);
                noCourseTipView.setVisibility(View.GONE);
            } else {
                // Here only the teacher line's visibility follows createCourseFlag;
                // noCourseTipView itself is left as it was.
                searchBar.setVisibility(View.VISIBLE);
                if (createCourseFlag == 1) {
                    teacherCreateCourseView.setVisibility(View.VISIBLE);
                } else {
                    teacherCreateCourseView.setVisibility(View.GONE);
                }
            }
            promptView.setVisibility(View.GONE);
        } else {
            endClassView.hide();
            if (resources.isEmpty()) {
                promptView.setVisibility(View.VISIBLE);
            } else {
                promptView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Removes, from the given list itself, every entry whose contents are a Clazz with
     * course.appData equal to 1, and returns that same list.
     */
    private List<Resource> filterEndClasses(List<Resource> source) {
        Iterator<Resource> iter = source.iterator();
        while (iter.hasNext()) {
            Resource resource = iter.next();
            Object object = resource.getContents();
            if (object instanceof Clazz && ((Clazz) object).course.appData == 1) {
                iter.remove();
            }
        }
        return source;
    }

    /**
     * The title is the folder's name in a subfolder, or the default title at the root. In both
     * cases the right button is shown only in MODE_NORMAL and only if there is create permission
     * or createCourseFlag is 1.
     */
    private void refreshTitle() {
        if (currentResource != null && currentResource.getParent() != null) {
            titleView.setText(FolderUtils.getFolderInfo(currentResource).getFolderName());
            if (displayMode == MODE_NORMAL) {
                if (hasCreatePermission || createCourseFlag == 1) {
                    rightButton.setVisibility(View.VISIBLE);
                } else {
                    rightButton.setVisibility(View.GONE);
                }
            } else {
                rightButton.setVisibility(View.GONE);
            }
        } else {
            titleView.setText(getString(R.string.bookCollections_myCourse));
            if (displayMode == MODE_NORMAL) {
                if (hasCreatePermission || createCourseFlag == 1) {
                    rightButton.setVisibility(View.VISIBLE);
                } else {
                    rightButton.setVisibility(View.GONE);
                }
            } else {
                rightButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both methods only make a request to ResourceManager2. Every result comes back through
     * loadListener and courseListener.
     */
    private void loadCourses() {
        ResourceManager2.getInstance().loadResources(getActivity());
    }

    private void reloadCourses() {
        ResourceManager2.getInstance().reloadResources(getActivity());
    }

    /**
     * True between loadListener.onStart and onSuccess or onError. enterFolder reads it for the
     * empty-state tip, and refreshListener skips refreshes while it is set.
     */
    private boolean isLoading = false;
    private ResourceManager2.LoadListener loadListener = new ResourceManager2.LoadListener() {
        @Override
        public void onStart() {
            if (isFinishing() || loadingView == null) {
                return;
            }
            isLoading = true;
            reloadView.setVisibility(View.GONE);
            // The full-screen spinner appears only when nothing is shown yet, so a refresh over an
            // existing list does not cover it.
            if (resources.isEmpty()) {
                loadingView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onSuccess(List<Resource> courses, String hash, Result result) {
            // Cleared before the guard, so a load that ends after the view is gone does not leave
            // the flag stuck and block later refreshes.
            isLoading = false;
            if (isFinishing() || loadingView == null) {
                return;
            }

            // Parsing comes before applyCourses so that createCourseFlag and showEndCourse from
            // this response are set when enterFolder and refreshTitle read them.
            parseResult(result);

            loadingView.setVisibility(View.GONE);
            applyCourses(courses);
            coursesLoaded = true;
            // After applyCourses, an empty root shows the no-course tip. The bind-unit link is
            // added only when the user's unit id is the string "0".
            if (currentResource != null && currentResource.getParent() == null
                    && (currentResource.getSubResource() == null || currentResource.getSubResource().isEmpty())
                    && !isFinishing()) {
                noCourseTipView.setVisibility(View.VISIBLE);

                if (StringUtils.isEqual(userInfo.getUnitId(), "0")) {
                    bindUnitView.setVisibility(View.VISIBLE);
                } else {
                    bindUnitView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onError(String error) {
            isLoading = false;
            if (isFinishing() || loadingView == null) {
                return;
            }
            loadingView.setVisibility(View.GONE);
            // The tap-to-reload view appears only when nothing is shown; otherwise the existing
            // list stays and only the error toast is shown.
            if (resources.isEmpty()) {
                reloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reloadCourses();
                    }
                });
                reloadView.setVisibility(View.VISIBLE);
            }
            ToastUtil.showToast(getActivity(), error);
        }
    };

    /**
     * Registered in onCourseMove. It gives the mover the single resource being moved, and as the
     * target, whatever ResourceManager2.locate returns for the displayed folder.
     */
    private ResourceManager2.MoveProvider moveListener = new ResourceManager2.MoveProvider() {
        @Override
        public List<Resource> getMoveResources() {
            List<Resource> mResources = new ArrayList<>();
            mResources.add(movingResource);
            return mResources;
        }

        @Override
        public Resource getMoveTarget() {
            return ResourceManager2.locate(currentResource);
        }
    };

    // 课程编辑界面(移动课程和管理课程中的移动出去回调通知的一些数据变化)
    private ResourceManager2.MoveListener editListener = new ResourceManager2.MoveListener() {
        @Override
        public void onPrepare(List<Resource> resources) {
            ResCourseFragment.this.resources.clear();
        }

        @Override
        public void onPrepare(Resource sub, List<Resource> resources) {
            ResCourseFragment.this.resources.clear();
        }

        @Override
        public void onReset() {
            ResCourseFragment.this.resources.clear();
        }

        @Override
        public void onFinish(Resource sub, List<Resource> resources) {
        }

        // Removes the first entry with the same cataid and key, first from the child list of the
        // parent of the first shown item, then from the shown list. It relies on the shown list
        // being non-empty and on that parent being the folder that holds the removed entry.
        @Override
        public void onRemoved(Resource folder) {
            WebAppLoader.getInstance().dismiss();
            courseListView.closeOpenedItems();
            List<Resource> subResources = resources.get(0).getParent().getSubResource();
            Iterator<Resource> iterator = subResources.iterator();
            while (iterator.hasNext()) {
                Resource mResource = iterator.next();
                if (StringUtils.isEqual(folder.getCataid(), mResource.getCataid())
                        && StringUtils.isEqual(folder.getKey(), mResource.getKey())) {
                    iterator.remove();
                    break;
                }
            }

            Iterator<Resource> iterator2 = resources.iterator();
            while (iterator2.hasNext()) {
                Resource mResource = iterator2.next();
                if (StringUtils.isEqual(folder.getCataid(), mResource.getCataid())
                        && StringUtils.isEqual(folder.getKey(), mResource.getKey())) {
                    iterator2.remove();
                    break;
                }
            }

            courseAdapter.notifyDataSetChanged();
            // Undoes what onDeleteStart in deleteCourse set: the disabled right button and the
            // visible spinner.
            rightButton.setEnabled(true);
            loadingView.setVisibility(View.GONE);
        }

        // original is the target folder and after is the moved item. oldParent holds the moved
        // item as found in the tree under the root; its parent is the folder it leaves. The item
        // is detached there, its cfid is set to the target's, and it is reattached under the
        // target found by cataid and key.
        @Override
        public void onMoved(Resource original, Resource after) {
            WebAppLoader.getInstance().dismiss();
            Resource root = ResourceManager2.locate(currentResource);
            Resource oldParent = ResourceManager2.findChild(root, after.getCataid(), after.getKey());
            if (oldParent != null) {
                List<Resource> subResources = oldParent.getParent().getSubResource();
                Resource movedResource = null;
                Iterator<Resource> iterator = subResources.iterator();
                while (iterator.hasNext()) {
                    Resource mResource = iterator.next();
                    if (StringUtils.isEqual(after.getCataid(), mResource.getCataid())
                            && StringUtils.isEqual(after.getKey(), mResource.getKey())) {
                        iterator.remove();
                        movedResource = mResource;
                        break;
                    }
                }

                if(movedResource != null) {
                    movedResource.setCfid(FolderUtils.getFolderInfo(original).getCfid());
                    Resource newParent = ResourceManager2.findChild(root, original.getCataid(), original.getKey());
                    if (newParent != null) {
                        movedResource.setParent(newParent);
                        List<Resource> subReses = newParent.getSubResource();
                        // When the target holds only folders, the moved item is appended
                        // after them.
                        if(!subReses.isEmpty()) {
                            for(int i=0; i<=subReses.size(); i++) {
                                if(i == subReses.size() || !StringUtils.isEqual(subReses.get(i).getCataid(), Resource.CATA_FOLDER)) {
                                    newParent.getSubResource().add(i, movedResource);
                                    break;
                                }
                            }
                        }
                        else {
                            newParent.getSubResource().add(0, movedResource);
                        }
                    }

                    // Fresh the UI
                    Resource locatedResource = ResourceManager2.findChild(root, currentResource.getCataid(), currentResource.getKey());
                    // The displayed folder is looked up again by cataid and key in the updated
                    // tree, and the root is used if it is no longer found.
                    enterFolder(locatedResource == null ? root : locatedResource);
                }
            }
        }
    };

    /**
     * Ignored while the fragment is finishing or a load is already running. Otherwise it starts a
     * fresh load.
     */
    private ResourceActionManager.RefreshListener refreshListener = new ResourceActionManager.RefreshListener() {
        @Override
        public void onRefresh() {
            if (isFinishing() || isLoading) {
                return;
            }
            loadCourses();
        }
    };

    private void registerListeners() {
        ResourceManager2.getInstance().addListener(permissionListener);
    }

    /**
     * Walks the tree breadth-first, using a queue that holds only folder nodes. Each node's null
     * child list is replaced with an empty list, so later code can iterate it safely, and each
     * level is sorted. The walk stops only because the folder tree has no cycles.
     */
    private void expandFolderTree(Resource resource) {
        Queue<Resource> waitForExpand = new ArrayDeque<>();
        waitForExpand.add(resource);
        while (waitForExpand.size() != 0) {
            Resource node = waitForExpand.poll();
            if (node.getSubResource() == null) {
                node.setSubResource(new ArrayList<>());
            }

            sortCourses(node.getSubResource());

            for (Resource subResource : node.getSubResource()) {
                if (StringUtils.isEqual(subResource.getCataid(), Resource.CATA_FOLDER)) {
                    waitForExpand.add(subResource);
                }
            }
        }
    }

    // 置顶的课程排在前面，文件夹移到末尾
    private void sortCourses(List<Resource> resources) {
        // Traced example: [c1, F1, t2(top), c3, F2(top)]. Topped items are taken out first, giving
        // [t2, F2]. Then folders give [t2, F2, F1], and the rest gives [t2, F2, F1, c1, c3].
        // Finally folders are moved to the end: [t2, c1, c3, F2, F1]. Only topsign 1 counts as
        // topped, and relative order is otherwise kept.
        List<Resource> spoken = new ArrayList<>();
        Iterator<Resource> iterator = resources.iterator();
        while (iterator.hasNext()) {
            Resource r = iterator.next();
            if (r.getTopsign() == 1) {
                spoken.add(r);
                iterator.remove();
            }
        }

        iterator = resources.iterator();
        while (iterator.hasNext()) {
            Resource r = iterator.next();
            if (StringUtils.isEqual(r.getCataid(), Resource.CATA_FOLDER)) {
                spoken.add(r);
                iterator.remove();
            }
        }

        spoken.addAll(resources);

        List<Resource> sortedResources = new ArrayList<>();
        Iterator<Resource> it = spoken.iterator();
        while (it.hasNext()) {
            Resource r = it.next();
            if (StringUtils.isEqual(r.getCataid(), Resource.CATA_FOLDER)) {
                sortedResources.add(r);
                it.remove();
            }
        }
        spoken.addAll(sortedResources);

        sortedResources.clear();
        resources.clear();
        resources.addAll(spoken);
        spoken.clear();
    }

    /**
     * Empty raw data leaves both flags as they are. Malformed JSON is caught at parse time before
     * either flag changes. A missing showEndCourse reads as 0, which hides the deleted-courses
     * entry, and a missing createcourse defaults to 1.
     */
    private void parseResult(Result result) {
        if (StringUtils.isEmpty(result.getRawData())) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result.getRawData());
            int type = jsonObject.optInt("showEndCourse");
            createCourseFlag = jsonObject.optInt("createcourse", 1);
            if (homeListener != null && homeListener.isAdded()) {
                homeListener.setCreateCourseVisible(createCourseFlag);
            }
            // The button is shown unconditionally here. applyCourses runs right after, and its
            // refreshTitle call applies the mode and permission rule.
            rightButton.setVisibility(View.VISIBLE);
            if (type == 1) {
                showEndCourse = true;
            } else {
                showEndCourse = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * ResourceManager2.setChildren puts the loaded courses under the shared root, and every level
     * is then sorted. If a non-root folder was displayed, matched by comparing cfids, its new copy
     * is found by cataid and key, because the old object belongs to the previous tree. The root is
     * used if it is gone.
     */
    private void applyCourses(List<Resource> courses) {
        Resource root = ResourceManager2.getRoot();
        ResourceManager2.setChildren(root, courses);
        expandFolderTree(root);
        if (currentResource != null && FolderUtils.getFolderInfo(currentResource).getCfid() != FolderUtils.getFolderInfo(root).getCfid()) {
            Resource enterMe = ResourceManager2.findChild(root, currentResource.getCataid(), currentResource.getKey());
            enterFolder(enterMe != null ? enterMe : root);
        } else {
            enterFolder(root);
        }
    }

    // CourseActionListener
    @Override
    public void onFolderEdit(Resource folder) {
        if (StringUtils.isEqual(folder.getCataid(), Resource.CATA_FOLDER)) {
            openFolderEditor(folder);
        }
    }

    @Override
    public void onCourseSubscribe(Resource resource) {
        courseListView.closeOpenedItems();
        ResourceActionManager.getInstance().execute(getActivity(), resource, new ResourceActionManager.ActionCallback() {
            @Override
            public void onStart() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResult(Resource resource, Result result) {
                if (isFinishing()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (result.getStatus() == 1) {
                    loadCourses();
                } else {
                    ToastUtil.showToast(getActivity(), result.getMessage());
                }
            }
        });
    }

    @Override
    public void onCourseMove(Resource courseRes) {
        movingResource = courseRes;
        ResourceManager2.getInstance().addListener(moveListener);

        Intent intent = new Intent(getActivity(), CourseListEditorActivity.class);
        intent.putExtra("operation", 1);
        intent.putExtra("moveMethod", 1);
        startActivity(intent);

        courseListView.closeOpenedItems();
    }

    @Override
    public void onCourseDelete(Resource courseRes) {
        if (!checkDeletable(courseRes)) {
            courseListView.closeOpenedItems();
            return;
        }

        if (StringUtils.isEqual(courseRes.getCataid(), Resource.CATA_FOLDER)) {
            showDeleteConfirm(courseRes, getString(R.string.comment_delete_folder_message));
            return;
        }

        String delSubject = "真的要删除课程吗(>﹏<)";
        Object contents = courseRes.getContents();
        if (contents instanceof Course) {
            delSubject = getString(R.string.delete_course);
        } else if (contents instanceof Clazz) {
            int isretire = ((Clazz) contents).isretire;
            if (isretire == 0) {
                ToastUtil.showToast(getActivity(), "教师不允许删除");
                courseListView.closeOpenedItems();
                return;
            } else {
                delSubject = getString(R.string.comment__delete_message);
            }
        }

        showDeleteConfirm(courseRes, delSubject);
    }

    /**
     * Both buttons close the swiped row before dismissing; only the positive button goes on to the
     * delete request.
     */
    private void showDeleteConfirm(final Resource courseRes, String delSubject) {
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setTitle(getString(R.string.comment_reminder));
        confirmDialog.setMessage(delSubject);

        confirmDialog.setNegativeButton(R.string.comment_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                courseListView.closeOpenedItems();
                dialog.dismiss();
            }
        });

        confirmDialog.setPositiveButton(R.string.comment_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                courseListView.closeOpenedItems();
                dialog.dismiss();
                deleteCourse(courseRes);
            }
        });
        confirmDialog.show();
    }

    @Override
    public int getCourseStatus(Resource resource) {
        return ResourceActionManager.getInstance().getState(resource);
    }

    @Override
    public void onCourseAction(Resource resource) {

    }

    /**
     * Only a folder with at least one child is refused, with the dialog shown here. Everything
     * else, including an empty folder, passes.
     */
    private boolean checkDeletable(Resource courseRes) {
        if (StringUtils.isEqual(courseRes.getCataid(), Resource.CATA_FOLDER)) {
            if (courseRes.getSubResource() != null && !courseRes.getSubResource().isEmpty()) {
                ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
                confirmDialog.setTitle(getString(R.string.comment_reminder));
                confirmDialog.setMessage("文件夹中存在课程不允许删除");
                confirmDialog.setPositiveButton(R.string.ok, null);
                confirmDialog.show();
                return false;
            }
        }
        return true;
    }

    /**
     * onDeleteStart disables the right button and shows the spinner. On success, the entry is
     * removed from the local store by user id, cataid and key and from ResourceManager2, and the
     * toast depends on the content type. On failure both views are restored and a fixed message is
     * shown.
     */
    private void deleteCourse(final Resource courseRes) {
        ResourceManager2.getInstance().deleteResource(getActivity(), courseRes, new ResourceManager2.DeleteListener() {
            @Override
            public void onDeleteStart(Resource resource) {
                rightButton.setEnabled(false);
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDeleteResult(Resource resource, Result result) {
                // The result can arrive after the fragment has closed, so the guard stops toasts
                // and store updates from running then.
                if (isFinishing()) {
                    return;
                }

                if (result.getStatus() == 1) {
                    ResourceDao.getInstance(getActivity()).deleteResource(userInfo.getId(), resource.getCataid(), resource.getKey());
                    ResourceManager2.getInstance().removeResource(resource);
                    String delTip = result.getMessage();
                    Object contents = resource.getContents();
                    if (contents instanceof Course) {
                        delTip = "已删除，您可在已删除课程中查看";
                    } else if (contents instanceof Clazz) {
                        delTip = "删除成功";
                    }
                    ToastUtil.showToast(getActivity(), delTip);
                } else {
                    rightButton.setEnabled(true);
                    loadingView.setVisibility(View.GONE);
                    String msg = result.getMessage();
                    msg = "操作失败";
                    ToastUtil.showToast(getActivity(), msg);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CREATE_FOLDER) {
            if (resultCode == Activity.RESULT_OK) {
                WebAppLoader.getInstance().dismiss();
                // After a folder is created, the user's stored resources and the shown list are
                // cleared and a reload is started. The new folder then comes from the fresh
                // response instead of being patched in locally.
                resourceDao.deleteByOwner(userInfo.getId());
                resources.clear();
                courseAdapter.notifyDataSetChanged();
                reloadCourses();
            }
        } else if (requestCode == REQUEST_EDIT_FOLDER) {
            // A rename is applied twice: once to the shown entry, and once to the entry in the
            // current folder's child list, whose new content is also written to the store. Both
            // objects are updated because they may not be the same instance.
            if (resultCode == Activity.RESULT_OK && data != null) {
                WebAppLoader.getInstance().dismiss();
                String key = data.getStringExtra("folderKey");
                String name = data.getStringExtra("folderName");
                for (Resource resource : resources) {
                    if (StringUtils.isEqual(resource.getCataid(), Resource.CATA_FOLDER) && StringUtils.isEqual(resource.getKey(), key)) {
                        FolderInfo contents = (FolderInfo) resource.getContents();
                        contents.setFolderName(name);
                        resource.setContent(JsonHelper.getInstance().toJson(contents));
                        break;
                    }
                }
                courseAdapter.notifyDataSetChanged();

                List<Resource> subResources = currentResource.getSubResource();
                for (Resource resource : subResources) {
                    if (StringUtils.isEqual(resource.getCataid(), Resource.CATA_FOLDER) && StringUtils.isEqual(resource.getKey(), key)) {
                        FolderInfo contents = (FolderInfo) resource.getContents();
                        contents.setFolderName(name);
                        resource.setContent(JsonHelper.getInstance().toJson(contents));
                        resourceDao.updateContent(resource);
                        break;
                    }
                }
            }
        } else if (requestCode == REQUEST_SELECT_CHAPTER) {
            // A chosen chapter, from the list or from search, is passed through as the hosting
            // activity's result, and that activity is finished.
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        }
    }

    /**
     * The first resume is skipped because onCreateView has already started a load. Later resumes
     * ask ResourceActionManager to refresh.
     */
    private boolean isFirstResume = true;

    @Override
    public void onResume() {
        super.onResume();
        if (isFirstResume) {
            isFirstResume = false;
        } else {
            ResourceActionManager.getInstance().refresh(getActivity());
        }
    }

    /**
     * The listeners from onActivityCreated are removed here; the data, load and edit listeners
     * from onAttach are removed in onDetach.
     */
    @Override
    public void onDestroyView() {
        ResourceManager2.getInstance().removeListener(permissionListener);
        ResourceActionManager.getInstance().removeListener(refreshListener);
        super.onDestroyView();
    }

    /**
     * Removes the three listeners that onAttach added, ending data, load and edit callbacks once
     * the fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        ResourceManager2.getInstance().removeListener(courseListener);
        ResourceManager2.getInstance().removeListener(loadListener);
        ResourceManager2.getInstance().removeListener(editListener);
        super.onDetach();
    }
}
