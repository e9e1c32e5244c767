/*
 * Shows the signed-in user's course resources (courses, classes and folders) in a swipe list and
 * narrows them by a keyword that the host passes in through setKeyword. onAttach registers
 * dataListener and moveListener with ResourceManager2, and onCreateView starts a load. onLoaded
 * then fills allResources and rebuilds the folder tree held in currentResource. applyKeywordFilter
 * scans a copy of allResources on a background thread and posts the matches into displayResources,
 * which is the list the adapter shows. Swipe actions from the adapter (subscribe, move, rename
 * folder, delete) report back through listener callbacks and onActivityResult, which update both
 * lists in place. onDestroy unregisters the two listeners that onAttach added.
 */
package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.fanya.ui.CourseChapterSelectorActivity;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.resource.db.ResourceDao;
import com.elnoren.mobile.user.UserInfo;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.StringUtils;
import com.fanzhou.util.ToastUtil;
import com.fanzhou.loader.Result;
import com.fanzhou.widget.SwipeListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 我的课程，课程资源
 */
@SuppressWarnings("deprecation")
public class ResourceListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Request codes passed to startActivityForResult. onActivityResult uses them to tell the
     * chapter-selector result apart from the folder-editor result.
     */
    private static final int REQUEST_CHAPTER = 34960;
    private static final int REQUEST_FOLDER_EDIT = 34961;

    /**
     * Created on the thread that builds the fragment. The keyword search posts its results through
     * this handler, so the list and adapter are only changed back on that thread.
     */
    private Handler handler = new Handler();

    /**
     * The last value given to setKeyword, and null until the first call. The background search
     * compares it against the keyword it started with to find out whether a newer search has
     * replaced it.
     */
    private String keyword;
    private Button backButton;
    private SwipeListView listView;

    private UserInfo userInfo;
    private ResourceDao resourceStore;

    /**
     * Root built in onLoaded with the whole loaded list as its children. moveProvider and onMoved
     * locate the live tree through it. It is null until the first load completes.
     */
    private Resource currentResource;                        //当前文件夹
    /**
     * The search source. It is cleared and refilled on every onLoaded. In mode 26929 it holds only
     * courses that are not hidden.
     */
    private List<Resource> allResources = new ArrayList<Resource>();//原始数据列表
    /**
     * The same list instance is given to the adapter in setupList, so it must be changed in place
     * and never reassigned. It starts empty, so no rows show until a non-empty keyword has
     * matches.
     */
    private List<Resource> displayResources;        // 显示数据列表

    private TextView tipView;

    /**
     * Read from the arguments in onCreateView. Its value decides whether loaded data is filtered
     * and what a row click does.
     */
    private int mode;

    private ResCourseAdapter adapter;
    private ResourceOpener resourceOpener;

    /**
     * Optional. It is told the current keyword when a row is opened in mode 26928.
     */
    private SearchListener listener;

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    public static  ResourceListFragment newInstance(Bundle args) {
        ResourceListFragment fragment = new ResourceListFragment();
        fragment.setArguments(args);
        return fragment;
    }
    public static ResourceListFragment newInstance() {
        return new ResourceListFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both listeners are registered before any load starts, so the first onLoaded and
        // onRemoved callbacks reach this fragment. onDestroy removes them.
        ResourceManager2.getInstance().addListener(dataListener);
        ResourceManager2.getInstance().addListener(moveListener);
        // Used to save a renamed folder in onActivityResult.
        resourceStore = ResourceDao.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If a root view already exists, it is reused and the inflate, binding, list setup and
        // load steps are skipped.
        View root = getView();
        // Re-read on every call. deleteResource uses the user id from it to remove local rows.
        userInfo = LoginManager.getInstance(getActivity()).getUserInfo();
        // Without arguments or a "mode" extra the list runs in the normal mode.
        mode = getArguments() == null ? ResCourseFragment.MODE_NORMAL : getArguments().getInt("mode", ResCourseFragment.MODE_NORMAL);
        if (root == null) {
            root = inflater.inflate(R.layout.subsription_data_search, container, false);
            bindViews(root);
            setupList();
            loadResources();
        }
        // The view is detached from its old parent because Android throws when a view that still
        // has a parent is added to another container.
        ViewGroup parent = (ViewGroup) root.getParent();
        if (parent != null) {
            parent.removeView(root);
        }
        return root;
    }

    private void setupList() {
        // displayResources is created here so that the adapter and the filter share one list
        // object.
        displayResources = new ArrayList<Resource>();
        resourceOpener = new ResourceOpener(getActivity());
        adapter = new ResCourseAdapter(getActivity(), displayResources);
        adapter.setSearchMode(true);
        adapter.setListener(adapterListener);
        listView.setAdapter(adapter);
        // Returning false lets the list still handle the same touch for scrolling, swiping and
        // clicks after the keyboard is hidden.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });
    }

    private void bindViews(View root) {
        // The layout's header bar is hidden. The wait spinner and the tip text also start hidden
        // until a load or search shows them.
        root.findViewById(R.id.headerBar).setVisibility(View.GONE);
        waitView = root.findViewById(R.id.pbWait);
        waitView.setVisibility(View.GONE);
        listView = (SwipeListView) root.findViewById(R.id.listView);
        backButton = (Button) root.findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);

        // Rows open their action buttons only by swiping, not by long press.
        listView.setSwipeMode(SwipeListView.SWIPE_MODE_ENABLED);
        listView.setSwipeOpenOnLongPress(false);
        listView.setOnItemClickListener(this);

        tipView = (TextView) root.findViewById(R.id.tvTip);
        tipView.setVisibility(View.GONE);
    }

    /**
     * Removes entries in place through the iterator, which avoids a
     * ConcurrentModificationException, and returns the same list. Only Clazz entries are checked.
     * For example, [Clazz appData 1, Course, Clazz appData 0] becomes [Course, Clazz appData 0].
     * Because the caller's list is changed, the tree built from it in onLoaded also lacks the
     * hidden courses.
     */
    private List<Resource> removeHiddenCourses(List<Resource> list) {
        Iterator<Resource> it = list.iterator();
        while (it.hasNext()) {
            Resource resource = it.next();
            Object content = resource.getContents();
            if (content instanceof Clazz) {
                if (((Clazz) content).course.appData == 1)    // appData==1,设置为隐身课程
                    it.remove();
            }
        }
        return list;
    }

    /**
     * Results come back through dataListener: onEmpty while nothing is available, then onLoaded.
     * This is called on first creation and again after a successful subscribe.
     */
    private void loadResources() {
        ResourceManager2.getInstance().loadResources(getActivity());
    }

    /**
     * Every callback does nothing once isFinishing() returns true, so the views are not touched
     * after the host starts to close.
     */
    private ResourceManager2.DataListener dataListener = new ResourceManager2.DataListener() {
        @Override
        public void onEmpty() {
            if (!isFinishing()) {
                waitView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoaded(List<Resource> list) {
            if (!isFinishing()) {
                waitView.setVisibility(View.GONE);
                allResources.clear();
                // Only in mode 26929 are courses flagged as hidden dropped before they become
                // searchable.
                if (mode == 26929) {
                    // 过滤appData==1的课程
                    List<Resource> filterList = removeHiddenCourses(list);
                    allResources.addAll(filterList);
                } else {
                    allResources.addAll(list);
                }
                adapter.notifyDataSetChanged();

                // 缓存文件夹
                Resource root = ResourceManager2.createRoot();
                ResourceManager2.setChildren(root, list);
                currentResource = root;

                // When data exists and a keyword was already set before the load arrived, the
                // filter runs now, so a search typed early still gives results.
                if (allResources.isEmpty()) {
                    tipView.setVisibility(View.VISIBLE);
                    tipView.setText("没有可以检索的课程");
                } else {
                    if (keyword != null) {
                        applyKeywordFilter();
                    }
                }
            }
        }
    };

    /**
     * Only folder entries are opened. Any other resource is ignored. The folder, the current mode
     * and from=1 are passed to ResCourseFragment.
     */
    private void openFolder(Resource resource) {
        if (StringUtils.isEqual(resource.getCataid(), Resource.CATA_FOLDER)) {             // 打开文件夹
            Bundle data = new Bundle();
            data.putParcelable("resource", resource);
            data.putInt("mode", mode);
            data.putInt("from", 1);
            Intent intent = new Intent(getActivity(), ResCourseFragment.class);
            intent.putExtras(data);
            startFragment(intent);
        }
    }

    /**
     * The folder's key, id and name go to the editor. The edited name comes back in
     * onActivityResult under REQUEST_FOLDER_EDIT. The swiped row is closed once the editor starts.
     */
    private void startFolderEdit(Resource resource) {
        Intent data = new Intent(getActivity(), CourseFolderCreatorActivity.class);
        data.putExtra("folderKey", resource.getKey());
        data.putExtra("folderId", FolderUtils.getFolderInfo(resource).getCfid());
        data.putExtra("folderName", FolderUtils.getFolderInfo(resource).getFolderName());
        data.putExtra("operation", 1);
        startActivityForResult(data, REQUEST_FOLDER_EDIT);
        listView.closeOpenedItems();
    }

    /**
     * Returns false only for a folder that has child resources, and shows an explanatory dialog in
     * that case. Empty folders and all non-folder resources return true.
     */
    private boolean canDelete(Resource resource) {
        boolean flag = true;

        // 删除有子课程的文件夹
        if (StringUtils.isEqual(resource.getCataid(), Resource.CATA_FOLDER)) {
            if (resource.getSubResource() != null && !resource.getSubResource().isEmpty()) {
                flag = false;
                ConfirmDialog d = new ConfirmDialog(getActivity());
                d.setTitle("提示");
                d.setMessage("文件夹中存在课程不允许删除");
                d.setPositiveButton(R.string.ok, null);
                d.show();
            }
        }
        return flag;
    }

    /**
     * The item is stored before moveProvider is registered, so the editor that starts next can ask
     * the provider for both the target and the items to move.
     */
    private void startMove(Resource resource) {
        pendingMoveResource = resource;
        ResourceManager2.getInstance().addListener(moveProvider);

        Intent intent = new Intent(getActivity(), CourseListEditorActivity.class);
        intent.putExtra("operation", 1);
        intent.putExtra("moveMethod", 1);
        startActivity(intent);
    }

    private Resource pendingMoveResource;
    private ResCourseAdapter.CourseActionListener adapterListener = new ResCourseAdapter.CourseActionListener() {
        @Override
        public void onCourseSubscribe(Resource resource) {
            // The swiped row is closed first so the action buttons don't stay open while the
            // request runs.
            listView.closeOpenedItems();
            ResourceActionManager.getInstance().execute(getActivity(), resource, new ResourceActionManager.ActionCallback() {
                @Override
                public void onStart() {
                    waitView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onResult(Resource resource, Result result) {
                    if (!isFinishing()) {
                        waitView.setVisibility(View.GONE);
                        // Status 1 counts as success and triggers a full reload. Any other status
                        // shows the server's message.
                        if (result.getStatus() == 1) {
                            loadResources();
                        } else {
                            ToastUtil.showToast(getActivity(), result.getMessage());
                        }
                    }
                }
            });
        }

        @Override
        public void onCourseMove(Resource resource) {
            startMove(resource);
        }

        @Override
        public int getCourseStatus(Resource resource) {
            return 0;
        }

        @Override
        public void onFolderEdit(Resource resource) {
            // The edit action is carried out only for folders.
            if (StringUtils.isEqual(resource.getCataid(), Resource.CATA_FOLDER)) {
                startFolderEdit(resource);
            }
        }

        @Override
        public void onCourseDelete(final Resource resource) {
            // flag becomes false only for a class whose isretire is 0. The dialog is still shown
            // with that message, but OK then only closes it.
            boolean flag = true;//删除对象或者退出对象标志为真时都需要往下执行相应操作，否则直接返回
            String msg = "";
            if (!canDelete(resource)) {
                listView.closeOpenedItems();
                return;
            }

            // The message depends on the item: a folder uses a string resource, a Course asks to
            // end the course, a Clazz depends on isretire, and any other content gets a generic
            // delete prompt.
            if (StringUtils.isEqual(resource.getCataid(), Resource.CATA_FOLDER)) {
                msg = getString(R.string.comment_delete_folder_message);
            } else {
                Object contents = resource.getContents();
                if (contents instanceof Course) {
                    msg = "结课后学生将无法学习课程，确认结课？";
                } else if (contents instanceof Clazz) {
                    Clazz clazz = (Clazz) contents;
                    // 教师不允许退课
                    if (clazz.isretire == 0) {
                        msg = "教师不允许退课";
                        flag = false;
                    } else {
                        msg = "确认要退课吗？";
                    }
                } else {
                    msg = "真的要删除课程吗(>\ufe4f<)";
                }
            }
            ConfirmDialog dialog = new ConfirmDialog(getActivity());
            dialog.setTitle("提示");
            dialog.setMessage(msg);
            dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    listView.closeOpenedItems();
                    dialog.dismiss();
                }
            });
            // A final copy is needed because the anonymous click listener below captures it.
            final boolean flag2 = flag;
            dialog.setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    listView.closeOpenedItems();
                    dialog.dismiss();
                    if (flag2) {
                        deleteResource(resource);
                    }
                }
            });
            dialog.show();
        }

        @Override
        public void onCourseAction(Resource resource) {
            openFolder(resource);
        }
    };

    /**
     * On status 1 the row is removed from the local database by user id, cataid and key, and from
     * ResourceManager2. This method does not touch allResources or displayResources. Rows leave
     * those lists in moveListener.onRemoved.
     */
    private void deleteResource(final Resource resource) {
        ResourceManager2.getInstance().deleteResource(getActivity(), resource, new ResourceManager2.DeleteListener() {
            @Override
            public void onDeleteStart(Resource resource) {
                waitView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDeleteResult(Resource resource, Result result) {
                if (!isFinishing()) {
                    waitView.setVisibility(View.GONE);
                    if (result.getStatus() == 1) {
                        ResourceDao.getInstance(getActivity()).deleteResource(userInfo.getId(), resource.getCataid(), resource.getKey());
                        ResourceManager2.getInstance().removeResource(resource);
                    } else {
                        ToastUtil.showToast(getActivity(), result.getMessage());
                    }
                }
            }
        });
    }

    /**
     * The move target is the live root found from currentResource. The items to move are a
     * one-element list holding pendingMoveResource.
     */
    private ResourceManager2.MoveProvider moveProvider = new ResourceManager2.MoveProvider() {
        @Override
        public Resource getMoveTarget() {
            return ResourceManager2.locate(currentResource);
        }

        @Override
        public List<Resource> getMoveResources() {
            List<Resource> resources = new ArrayList<Resource>();
            resources.add(pendingMoveResource);
            return resources;
        }
    };

    /**
     * onRemoved matches by cataid and key, not by object identity. In each list it removes only
     * the first match and then stops.
     */
    private ResourceManager2.MoveListener moveListener = new ResourceManager2.MoveListener() {
        @Override
        public void onRemoved(Resource targetResource) {
            listView.closeOpenedItems();
            for (Iterator<Resource> it = allResources.iterator(); it.hasNext(); ) {
                Resource resource = it.next();
                if (StringUtils.isEqual(targetResource.getCataid(), resource.getCataid())
                        && StringUtils.isEqual(targetResource.getKey(), resource.getKey())) {
                    it.remove();
                    break;
                }
            }

            for (Iterator<Resource> it = displayResources.iterator(); it.hasNext(); ) {
                Resource resource = it.next();
                if (StringUtils.isEqual(targetResource.getCataid(), resource.getCataid())
                        && StringUtils.isEqual(targetResource.getKey(), resource.getKey())) {
                    it.remove();
                    break;
                }
            }

            adapter.notifyDataSetChanged();
        }

        // The prepare, finish and reset callbacks need no reaction from this list.
        @Override
        public void onPrepare(Resource targetResource, List<Resource> targetResources) {

        }

        @Override
        public void onFinish(Resource targetResource, List<Resource> targetResources) {

        }

        @Override
        public void onPrepare(List<Resource> targetResources) {

        }

        // Moves the resource described by fromResource inside the live tree. It finds the node,
        // unlinks it from its current parent, gives it the target folder's cfid, sets the new
        // parent and inserts it among the destination's children.
        @Override
        public void onMoved(Resource targetResource, Resource fromResource) {
            listView.closeOpenedItems();
            com.elnoren.mobile.webapp.ui.WebAppLoader.getInstance().dismiss();

            Resource rootResource = ResourceManager2.locate(currentResource);
            Resource curTargetFolder = ResourceManager2.findChild(rootResource, fromResource.getCataid(), fromResource.getKey());
            if (curTargetFolder != null) {
                Resource resource = null;
                // Scans the current parent's child list and removes the first entry with the same
                // cataid and key. That removed node is the one that gets re-homed.
                for (Iterator<Resource> iterator = curTargetFolder.getParent().getSubResource().iterator(); iterator.hasNext(); ) {
                    Resource res = iterator.next();
                    if (StringUtils.isEqual(fromResource.getCataid(), res.getCataid())
                            && StringUtils.isEqual(fromResource.getKey(), res.getKey())) {
                        iterator.remove();
                        resource = res;
                        break;
                    }
                }

                if (resource != null) {
                    resource.setCfid(FolderUtils.getFolderInfo(targetResource).getCfid());
                    Resource destReourec = ResourceManager2.findChild(rootResource, targetResource.getCataid(), targetResource.getKey());
                    if (destReourec != null) {
                        resource.setParent(destReourec);

                        // 更新显示数据列表
                        for (Resource res : displayResources) {
                            if (StringUtils.isEqual(resource.getCataid(), res.getCataid())
                                    && StringUtils.isEqual(resource.getKey(), res.getKey())) {
                                res.setParent(destReourec);
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();

                        // 添加进目标资源，放在子文件夹之后
                        List<Resource> subResources = destReourec.getSubResource();
                        if (subResources.isEmpty()) {                        // 目标文件夹为空
                            destReourec.getSubResource().add(0, resource);
                        } else {
                            // If every child is a folder, no index matches and the item is
                            // appended after them.
                            for (int i = 0; i < subResources.size(); i++) {
                                Resource res = subResources.get(i);
                                if (!StringUtils.isEqual(res.getCataid(), Resource.CATA_FOLDER)) {
                                    destReourec.getSubResource().add(i, resource);
                                    break;
                                }
                            }
                            // The contains check (which uses equals) tells whether the loop
                            // inserted the item. If it did not, the item is appended.
                            if (!subResources.contains(resource)) {
                                destReourec.getSubResource().add(resource);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onReset() {
        }
    };

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks are handled only in modes 26928 and 26929. In any other mode a click does
        // nothing.
        if (position <= allResources.size()) {
            Resource resource = displayResources.get(position);
            // 全资源搜索
            if (mode == 26928) {
                if (resource != null) {
                    // 这里是子文件夹的元数据（检索时，所有的目录也作为检索范围）
                    if (StringUtils.isEqual(resource.getCataid(), Resource.CATA_FOLDER)) {
                        Bundle data = new Bundle();
                        data.putInt("mode", mode);
                        data.putParcelable("resource", resource);
                        Intent intent = new Intent(getActivity(), ResCourseFragment.class);
                        intent.putExtras(data);
                        startFragment(intent);
                    } else {
                        resourceOpener.open(resource);
                    }
                    if(listener != null) listener.onKeywordSelected(keyword);
                }
            } else if (mode == 26929) {
                // 选择课程章节
                Object content = resource.getContents();
                Intent intent = new Intent(getActivity(), CourseChapterSelectorActivity.class);

                Bundle data = new Bundle();
                if (content instanceof Course) {
                    Course course = (Course) content;
                    data.putParcelable("course", course);
                } else if (content instanceof Clazz) {
                    Clazz clazz = (Clazz) content;
                    data.putParcelable("course", clazz.course);
                }
                intent.putExtras(data);
                startActivityForResult(intent, REQUEST_CHAPTER);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A confirmed chapter choice is forwarded unchanged as the host activity's result, and the
        // host is then closed. A cancel leaves the screen as it is.
        if (requestCode == REQUEST_CHAPTER) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(resultCode, data);
                getActivity().finish();
            }
        } else if (requestCode == REQUEST_FOLDER_EDIT) {
            // Finds the first folder in allResources whose key matches, renames its FolderInfo,
            // stores the JSON-serialized info back as the content and saves it through
            // resourceStore. If no folder matches, only the adapter is refreshed.
            if (resultCode == Activity.RESULT_OK && data != null) {
                com.elnoren.mobile.webapp.ui.WebAppLoader.getInstance().dismiss();
                String folderKey = data.getStringExtra("folderKey");
                String folderName = data.getStringExtra("folderName");

                for (Resource r : allResources) {
                    if (StringUtils.isEqual(r.getCataid(), Resource.CATA_FOLDER)
                            && StringUtils.isEqual(r.getKey(), folderKey)) {
                        FolderInfo folderInfo = (FolderInfo) r.getContents();
                        folderInfo.setFolderName(folderName);
                        r.setContent(JsonHelper.getInstance().toJson(folderInfo));
                        resourceStore.updateContent(r);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
        // The superclass gets every result, including the two handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 接受关键字设置的方法
     *
     * @param keyword
     */
    public void setKeyword(String keyword) {
        // The keyword is stored before filtering because a search already running compares against
        // this field and gives up when it has changed.
        this.keyword = keyword;
        applyKeywordFilter();
    }

    /**
     * 按照关键字过滤{@link #displayResources}列表。如果关键字为空，就相当于清空这个列表
     * 不需要回调，自动调用notifyDataSetChanged
     */
    public void applyKeywordFilter() {
        // With no data this returns without changing anything. onLoaded calls the filter again
        // once data arrives.
        if (allResources == null || allResources.isEmpty()) {
            return;
        }

        tipView.setVisibility(View.GONE);
        // An empty keyword clears the rows at once, on the calling thread.
        if (StringUtils.isEmpty(keyword)) {
            displayResources.clear();
            adapter.notifyDataSetChanged();
        } else {
            // The background thread iterates this copy, so a reload that refills allResources on
            // the main thread does not change the list while it is being scanned.
            final List<Resource> snapshot = new ArrayList<Resource>(allResources);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // kw is the keyword this search started with. If setKeyword runs again before
                    // the scan ends, for example "ma" followed by "mat", the older thread sees the
                    // mismatch and returns without posting. Only the newest search updates the
                    // list.
                    final String kw = ResourceListFragment.this.keyword;
                    final List<Resource> searchResult = new ArrayList<Resource>();
                    for (Resource r : snapshot) {
                        // 关键字已变化，放弃本次检索
                        if (!StringUtils.isEqual(kw, ResourceListFragment.this.keyword)) {
                            return;
                        }
                        // Only Course, Clazz and FolderInfo contents are searchable. Other
                        // contents are skipped.
                        Object obj = r.getContents();

                        String name = "";
                        String teacherfactor = "";
                        if (obj instanceof Course) {
                            name = ((Course) obj).name;
                        } else if (obj instanceof Clazz) {
                            name = ((Clazz) obj).course.name;
                        } else if (obj instanceof FolderInfo) {
                            name = ((FolderInfo) obj).getFolderName();
                        } else {
                            continue;
                        }
                        // The teacher factor is added only for entries whose cataid is the course
                        // type, so folders match on their name alone.
                        if (r.getCataid().equals(Resource.CATA_COURSE)) {
                            if (obj instanceof Course) {
                                teacherfactor = ((Course) obj).teacherfactor;
                            } else if (obj instanceof Clazz) {
                                teacherfactor = ((Clazz) obj).course.teacherfactor;
                            }
                        }

                        // The text is "name teacherfactor", upper-cased and matched by substring
                        // against the upper-cased keyword. For example, "Math" with "Li" gives
                        // "MATH LI", which matches the keywords "li" and "th l".
                        StringBuilder sBuilder = new StringBuilder("");
                        if (!StringUtils.isEmpty(name)) {
                            sBuilder.append(name);
                        }
                        if (!StringUtils.isEmpty(teacherfactor)) {
                            sBuilder.append(" " + teacherfactor);
                        }
                        String temp = sBuilder.toString();
                        if (!StringUtils.isEmpty(temp)) {
                            temp = temp.toUpperCase();
                            if (temp.contains(kw.toUpperCase())) {
                                searchResult.add(r);
                            }
                        } else {
                            // An entry with no text can never match, so the only work left is the
                            // same staleness check.
                            if (!StringUtils.isEqual(kw, ResourceListFragment.this.keyword)) {
                                return;
                            }
                        }
                    }
                    // The results are handed back to the handler's thread so that displayResources
                    // and the adapter are not changed from the worker thread. The tip view is
                    // shown when nothing matched.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            displayResources.clear();
                            displayResources.addAll(searchResult);
                            adapter.notifyDataSetChanged();
                            if (displayResources.isEmpty()) {
                                tipView.setVisibility(View.VISIBLE);
                            } else {
                                tipView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }).start();
        }
    }

    private View waitView;

    /**
     * The keyboard is hidden through the window token of the activity's decor root view, with no
     * flags.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }

    @Override
    public boolean onBackPressed() {
        hideKeyboard();
        return false;
    }

    @Override
    public void onDestroy() {
        // Removes the two listeners that onAttach registered.
        ResourceManager2.getInstance().removeListener(dataListener);
        ResourceManager2.getInstance().removeListener(moveListener);
        super.onDestroy();
    }

    /**
     * Implemented by the host. It is called only when a row is clicked in mode 26928.
     */
    public interface SearchListener {
        /**
         * 当用户点击了一个列表项目，回调这个方法。
         */
        void onKeywordSelected(String keyword);
    }
}
