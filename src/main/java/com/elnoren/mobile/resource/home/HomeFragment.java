/*
 * Runs the home tab: a toolbar with avatar, unit title, menu button and create-course button,
 * above a container (fl_container) that holds one of a VR fragment, a teacher course fragment or a
 * web viewer. The home URL comes from the unit JSON stored in the "inviteUnit" preferences and
 * from AppConfig, and loadHomeUrl uses it to choose the child fragment and the toolbar color.
 * Setup is split across calls: onCreateView binds the views, onActivityCreated binds
 * AccountService and registers with EventBus, and onDestroyView undoes both. Login, unit-change,
 * EventBus and theme callbacks all lead back into updateHomeInfo, applyUnit or updateToolbarColor.
 * Flower statistics are loaded through FlowerLoader, refreshed by FlowerDataManager on a worker
 * thread, and then applied to the toolbar's stat view.
 */
package com.elnoren.mobile.resource.home;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.group.ImageUrlUtils;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.login.LoginResult;
import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.mobile.login.ui.InvitationCodeActivity;
import com.elnoren.mobile.login.ui.LoginCallback;
import com.elnoren.mobile.main.Model.BackTopEvent;
import com.elnoren.mobile.main.Model.RefreshHomeEvent;
import com.elnoren.mobile.main.ScrollTipManager;
import com.elnoren.mobile.main.ThemeResources;
import com.elnoren.mobile.resource.HomeResCourseFragment;
import com.elnoren.mobile.resource.InviteUnit;
import com.elnoren.mobile.resource.flower.FlowerLoader;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.fanya.common.UserManager;
import com.fanzhou.AppConfig;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.ImageLoader2;
import com.fanzhou.util.StringUtils;
import com.fanzhou.util.UrlUtils;
import com.fanzhou.widget.CircleImageView;
import com.fanzhou.widget.MenuPopupWindow;
import com.google.zxing.client.android.CaptureActivity2;
import com.tencent.smtt.sdk.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements ThemeResources.ThemeCallback {

    /**
     * Request codes used by this class. REQUEST_UNIT_CODE also goes to requireLogin, and its
     * result is handled in onActivityResult. REQUEST_SCAN and REQUEST_INVITATION_CODE are started
     * from the host activity, so their results reach the activity's onActivityResult, not this
     * fragment's.
     */
    private static final int REQUEST_UNIT_CODE = 883;
    private static final int ACTION_CODE_LOGIN = 887;
    private static final int REQUEST_INVITATION_CODE = 889;
    private static final int REQUEST_SCAN = 991;

    /**
     * Stays null until onServiceConnected runs. The click paths treat a null binder as "no login
     * required".
     */
    private AccountService.AccountBinder accountBinder;
    private FlowerLoader flowerManager;   //花朵对象
    private com.elnoren.mobile.resource.flower.FlowerDataManager flowerDataManager;

    private View toolbar;
    private CircleImageView avatarView;

    private LinearLayout leftContainer;
    private TextView leftButton;
    private StatisUserDataView flowerView;
    private RelativeLayout middleLayout;
    private TextView titleView;
    private LinearLayout rightContainer;
    private TextView rightButton;

    private WebAppViewerFragment webFragment;

    /**
     * Written by the worker thread in refreshFlowers and again on the main thread in
     * applyFlowerData.
     */
    private UserFlowerData flowerData;

    /**
     * Set in onActivityCreated and read by scrollListener to decide when to show the scroll tip.
     */
    private int screenHeight;
    /**
     * -1 means no color has been chosen yet; updateToolbarColor replaces it with the home_toolbar
     * default.
     */
    private int toolbarColor = -1;

    /**
     * Shared by the avatar, title, right-button and left-button views. Clicks that
     * CommonUtils.isFastClick flags are dropped, and any home guide is dismissed before the view
     * id is dispatched.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (!CommonUtils.isFastClick()) {
                HomeGuideHelper.dismiss(getActivity());
                int id = view.getId();
                if (id == R.id.iv_avatar) {
                    // needsLogin is true only when the binder has just started a login, and in
                    // that case the user center is not opened.
                    if (!needsLogin()) {
                        com.elnoren.mobile.main.branch.UserCenterFragment fragment = new com.elnoren.mobile.main.branch.UserCenterFragment();
                        Intent intent = new Intent(getContext(), fragment.getClass());
                        startFragment(intent);
                    }

                } else if (id == R.id.tv_title) {
                    // When requireLogin starts a login it returns true and the popup is skipped;
                    // onActivityResult reopens it for REQUEST_UNIT_CODE with result 1. With no
                    // binder yet, the popup opens directly.
                    if (accountBinder == null || !accountBinder.requireLogin(getActivity(), REQUEST_UNIT_CODE, 0)) {
                        showUnitDropdown();
                    }

                } else if (id == R.id.btn_right) {
                    showPopupMenu();

                } else if (id == R.id.tv_left) {
                    openCreateCourse();

                }
            }
        }
    };

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both managers are singletons fetched before any view exists, because later callbacks use
        // them.
        flowerManager = FlowerLoader.getInstance();
        flowerDataManager = com.elnoren.mobile.resource.flower.FlowerDataManager.getInstance();
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        bindViews(root);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With flags 0 (no BIND_AUTO_CREATE) the bind does not create the service. accountBinder
        // is set only if the service is running or gets started elsewhere.
        getActivity().bindService(new Intent(getActivity(), AccountService.class), accountConnection, 0);
        reloadUnitInfo();
        loadFlowerData();
        // Subscribers refreshHomepage and onBackTop touch views, so registration happens after the
        // views are bound; it is removed in onDestroyView.
        EventBus.getDefault().register(this);
        screenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    private void bindViews(View root) {
        toolbar = root.findViewById(R.id.toolbar);
        // Tapping the toolbar background scrolls the web content to the top, but only after a web
        // viewer has been created.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webFragment != null) {
                    webFragment.scrollToTop();
                }
            }
        });

        avatarView = root.findViewById(R.id.iv_avatar);
        avatarView.setOnClickListener(clickListener);
        leftContainer = root.findViewById(R.id.left);
        // Stays hidden until setCreateCourseVisible(1) shows it; the web branch of loadHomeUrl
        // hides it again.
        leftContainer.setVisibility(View.GONE);
        flowerView = root.findViewById(R.id.flower_view);
        flowerView.setStarNum(5);
        middleLayout = root.findViewById(R.id.middle);
        titleView = root.findViewById(R.id.tv_title);
        titleView.setOnClickListener(clickListener);
        rightContainer = root.findViewById(R.id.right);
        rightButton = root.findViewById(R.id.btn_right);
        rightButton.setOnClickListener(clickListener);
        leftButton = root.findViewById(R.id.tv_left);
        leftButton.setOnClickListener(clickListener);
        // Must run after toolbar and avatarView are assigned, because it sets their backgrounds.
        updateToolbarColor();//实时改变首页顶部工具栏颜色
        // Registers onHomeRefresh as the theme callback; it is unregistered in onDestroyView.
        ThemeResources.register(this);
    }

    private void openCreateCourse() {
        Intent intent = new Intent(getActivity(), CreateCourseActivity.class);
        // Fixed extras for the create-course screen: no folder (-1) and a fixed mode value.
        intent.putExtra("folderId", -1);
        intent.putExtra("mode", 30721);
        startActivity(intent);
    }

    /**
     * Menu items come from a string array. A click is matched by comparing the displayed text with
     * the to_scan and inviteCode_title strings, so the array entries must equal those strings
     * exactly; any other entry does nothing.
     */
    private void showPopupMenu() {
        List<String> items = new ArrayList<>();
        items.addAll(Arrays.asList(getResources().getStringArray(R.array.home_popupwindow_unit)));
        final MenuPopupWindow popup = new MenuPopupWindow();
        popup.init(getActivity(), items);
        popup.show(rightButton, Gravity.TOP|Gravity.RIGHT);
        popup.setOnMenuItemClickListener(new MenuPopupWindow.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(String text) {
                if (!CommonUtils.isFastClick()) {
                    popup.dismiss();
                    if (StringUtils.isEqual(text, getString(R.string.to_scan))) {
                        openScanner();
                    } else if (StringUtils.isEqual(text, getString(R.string.inviteCode_title))) {
                        // A logged-out user is sent to login with ACTION_CODE_LOGIN. On RESULT_OK,
                        // onActivityResult then opens the invitation screen.
                        if (!LoginManager.getInstance(getActivity()).isLoggedIn()) {
                            com.elnoren.mobile.account.AccountUtils.startLoginForResult(getActivity(), ACTION_CODE_LOGIN);
                        } else {
                            startInvitationCode(getActivity(), 0);
                        }
                    }
                }
            }
        });
    }

    protected void openScanner() {
        Intent openCameraIntent = new Intent(getActivity(), CaptureActivity2.class);
        openCameraIntent.putExtra("use_defualt_isbn_activity", true);
        // The transition override comes right after the start call so that it applies to this
        // launch.
        getActivity().startActivityForResult(openCameraIntent, REQUEST_SCAN);
        getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_out);
    }

    /**
     * Returns false when the service is not yet bound, so the caller goes on as if no login were
     * needed.
     */
    private boolean needsLogin() {
        return accountBinder != null && accountBinder.requireLogin(getActivity(), REQUEST_UNIT_CODE, 0);
    }

    protected void reloadUnitInfo() {
        updateHomeInfo(true);
    }

    /**
     * The defaults are the tab_home title, ApiUrls.getHomeUrl() and size "1", and the stored unit
     * JSON may override each. In single-unit mode with a homeUrl set, only displayname and dwcode
     * are read. Otherwise size and weburl are read as well. With reload false, only the title, the
     * arrow and the avatar change.
     */
    protected void updateHomeInfo(boolean reload) {
        if (isFinishing()) {
            return;
        }
        String title = getResources().getString(R.string.tab_home);
        String url = com.elnoren.mobile.ApiUrls.getHomeUrl();
        String size = "1";
        try {
            SharedPreferences inviteSp = getActivity().getSharedPreferences("inviteUnit", Context.MODE_PRIVATE);
            String json = inviteSp.getString("json", null);
            if (!StringUtils.isEmpty(json)) {
                JSONObject jsonObj = new JSONObject(json);
                String targetTitle = jsonObj.optString("displayname");
                if (!StringUtils.isBlank(targetTitle)) {
                    title = targetTitle;
                }
                // When dwcode is the fixed code, AppConfig.homeUrl is used. The same check at the
                // end of the multi-unit branch overrides any weburl. If homeUrl is blank,
                // loadHomeUrl falls back to ApiUrls.getHomeUrl().
                if (StringUtils.isEqual("000000",jsonObj.optString("dwcode"))) {
                    url = AppConfig.homeUrl;
                }
                if (!StringUtils.isBlank(AppConfig.homeUrl) && AppConfig.isSingleUnit) {
                    if(!StringUtils.isBlank(AppConfig.homeUrl) && StringUtils.isEqual("000000",jsonObj.optString("dwcode"))){
                        url = AppConfig.homeUrl;
                    }
                } else {
                    // optInt returns 0 for a missing key, and any value of 0 or less is clamped.
                    // For example, size -3 gives "1".
                    size = String.valueOf(jsonObj.optInt("size"));
                    if (Integer.parseInt(size) <= 0) {
                        size = "1";
                    }
                    String targetUrl = jsonObj.optString("weburl");
                    if (StringUtils.isEmpty(targetUrl)) {
                        if (!StringUtils.isBlank(AppConfig.homeUrl)) {
                            url = AppConfig.homeUrl;
                        }
                    } else {
                        // A non-empty weburl from the stored unit takes priority over
                        // AppConfig.homeUrl, except in the fixed-dwcode case just below.
                        url = targetUrl;
                    }
                    if (StringUtils.isEqual("000000",jsonObj.optString("dwcode"))) {
                        url = AppConfig.homeUrl;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        int len = title.length();
        adjustTitleSize(len);
        // size always holds a decimal string here, coming either from String.valueOf or from "1",
        // so parseInt cannot fail.
        updateTitleDrawable(Integer.parseInt(size));
        titleView.setText(title);
        loadAvatar();
        // updateHomeInfo(false) comes from the unit-change listener, so a unit change does not
        // reload the page.
        if (reload) {
            loadHomeUrl(url);
        }
    }

    private void adjustTitleSize(int length) {
        // Titles longer than 8 characters use 14sp and shorter ones 15sp. For example, a
        // 9-character name gets 14sp.
        if (length > 8) {
            titleView.setTextSize(14);
        } else {
            titleView.setTextSize(15);
        }
    }

    /**
     * The down arrow appears only in multi-unit mode for a logged-in user; otherwise the title has
     * no drawable.
     */
    private void updateTitleDrawable(int size) {
        if (AppConfig.isSingleUnit) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            if (LoginManager.getInstance(getActivity()).isLoggedIn()) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.white_ic_down, 0);
            } else {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    private void showUnitDropdown() {
        showUnitPopup(toolbar);
        // The arrow flips up while the popup is open; onDismiss in showUnitPopup flips it back
        // down.
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.white_ic_up, 0);
    }

    private void showUnitPopup(View anchor) {
        // A new popup is built on every call, and it receives the binder, which may still be null.
        UnitSwitchPopup popup = new UnitSwitchPopup(getActivity(), getLoaderManager(), accountBinder);
        popup.setOnUnitSelectListener(new UnitSwitchPopup.OnUnitSelectListener() {
            @Override
            public void onUnitSelected(final InviteUnit unit) {
                // Selecting a unit updates the title and loads its weburl; the stored preferences
                // are not read here.
                applyUnit(unit);
            }

            @Override
            public void onDismiss() {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.white_ic_down, 0);
            }
        });
        popup.show(anchor);
    }

    @Subscribe
    public void refreshHomepage(RefreshHomeEvent homeEvent) {
        if (isFinishing()) {
            return;
        }
        // The default here is "" instead of null, so a missing entry simply does nothing.
        String json = getActivity().getSharedPreferences("inviteUnit", Context.MODE_PRIVATE).getString("json", "");
        if (!StringUtils.isEmpty(json)) {
            // If the JSON cannot be mapped, fromJson's null result is skipped.
            InviteUnit unit = JsonHelper.getInstance().fromJson(json, InviteUnit.class);
            if (unit != null) {
                applyUnit(unit);
            }
        }
    }

    private void applyUnit(InviteUnit unit) {
        // A null display name counts as length 0 (15sp), and setText(null) shows an empty title.
        int len = unit.getDisplayname() != null ? unit.getDisplayname().length() : 0;
        adjustTitleSize(len);
        titleView.setText(unit.getDisplayname());
        loadHomeUrl(unit.getWeburl());
    }

    private void loadHomeUrl(String url) {
        // In single-unit mode a non-blank homeUrl replaces any URL passed in, including a unit's
        // weburl. Otherwise an empty URL falls back to ApiUrls.getHomeUrl().
        if (AppConfig.isSingleUnit && !StringUtils.isBlank(AppConfig.homeUrl)) {
            url = AppConfig.homeUrl;
        } else if (StringUtils.isEmpty(url)) {
            url = com.elnoren.mobile.ApiUrls.getHomeUrl();
        }

        String customizeColor = null;
        try {
            // new URL throws for a string with no scheme. The catch below then leaves
            // customizeColor null, and the default color is used.
            Map<String, List<String>> paramsMap = UrlUtils.parseQuery(new URL(url));
            for (Map.Entry<String, List<String>> entry : paramsMap.entrySet()) {
                if (StringUtils.isEqual(entry.getKey(), "incode")) {
                    List<String> values = entry.getValue();
                    if (values != null && !values.isEmpty()) {
                        String inCode = values.get(0);
                    }
                } else if (StringUtils.isEqual(entry.getKey(), "ch_type")) {
                    List<String> values = entry.getValue();
                    if (values != null && !values.isEmpty()) {
                        String ch_type = values.get(0);
                    }
                } else if (StringUtils.isEqual(entry.getKey(), "customizecolor")) {
                    List<String> values = entry.getValue();
                    if (values != null && !values.isEmpty()) {
                        customizeColor = values.get(0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reset to the default on every load, so a color from an earlier URL never carries over.
        toolbarColor = getResources().getColor(R.color.home_toolbar);
        if (!StringUtils.isEmpty(customizeColor)) {
            try {
                // For example, "0x1a2b3c" becomes "1A2B3C", which parses to 0x1A2B3C; ORing with
                // 0xFF000000 makes it opaque, 0xFF1A2B3C. A value that overflows int, or that is
                // not hex, throws and keeps the default.
                toolbarColor = Integer.parseInt(customizeColor.replace("0x", "").trim().toUpperCase(), 16) | 0xFF000000;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!url.contains("customizecolor")) {
            if (url.contains("?")) {
                url = url + "&customizecolor=" + String.format("0x%06X", toolbarColor & 0xFFFFFF);
            } else {
                url = url + "?customizecolor=" + String.format("0x%06X", toolbarColor & 0xFFFFFF);
            }
        }

        // Under a custom theme the colors come from updateToolbarColor instead, so they are left
        // alone here.
        if (ThemeResources.getThemeType() == 0) {//如果不是自定义主题
            toolbar.setBackgroundColor(toolbarColor);//首页顶部工具栏颜色
            avatarView.setBackgroundColor(toolbarColor);//用户头像颜色
        }
        // The VR check runs first, then the teacher check; every other URL goes to the web viewer.
        if (isVrUrl(url)) {
            openVrFragment(url);
        } else if (isTeacherUrl(url)) {
            // avatarView is never made visible again in this class once teacher mode hides it.
            avatarView.setVisibility(View.GONE);
            openHomeFragment(url, toolbarColor);
        } else {
            leftContainer.setVisibility(View.GONE);
            WebViewerParams params = new WebViewerParams();
            params.setUrl(url);
            params.setUseClientTool(0);
            params.setCanPull(true);
            // An attached web viewer is reused with the new params. After a VR or teacher fragment
            // has replaced it, isAdded is false, so a new viewer is created.
            if (webFragment != null && webFragment.isAdded()) {
                webFragment.loadParams(params, true);
            } else {
                webFragment = WebAppViewerFragment.newInstance(params);
                webFragment.setOnScrollListener(scrollListener);
                // commitAllowingStateLoss lets the swap happen even after state has been saved, at
                // the cost of that transaction possibly being lost.
                getChildFragmentManager().beginTransaction().replace(R.id.fl_container, webFragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * Reads parameters after the first "#". A "config" value whose JSON has model "vr" selects VR
     * mode. Any exception, such as non-JSON config, gives false.
     */
    private boolean isVrUrl(String url) {
        try {
            Map<String, String> paramsMap = parseConfigParams(url);
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                if (StringUtils.isEqual(entry.getKey(), "config")) {
                    String configStr = entry.getValue();
                    JSONObject jObj = new JSONObject(configStr);
                    String model = jObj.optString("model");
                    if (StringUtils.isEqual(model, "vr")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Teacher mode needs a "#" in the URL, a config JSON with model "teacher", and an "enc" equal
     * (after lower-casing) to the HashUtils.hash of the fixed prefix joined to the URL before its
     * last "#". Parameters start after the first "#", so with several "#" the two positions
     * differ. A missing enc becomes "" and never matches.
     */
    private boolean isTeacherUrl(String url) {
        try {
            Map<String, String> paramsMap = parseQueryParams(url);
            String configStr;
            String model;
            String enc;
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                if (StringUtils.isEqual(entry.getKey(), "config")) {
                    configStr = entry.getValue();
                    JSONObject jObj = new JSONObject(configStr);
                    model = jObj.optString("model");
                    enc = jObj.optString("enc");
                    int i = url.lastIndexOf("#");
                    if (i == -1) {
                        continue;
                    }
                    String targetEnc = url.substring(0, i);
                    String md5 = com.elnoren.util.HashUtils.hash("SALT_PLACEHOLDER" + targetEnc);
                    if (StringUtils.isEqual(md5, enc.toLowerCase()) && StringUtils.isEqual(model, "teacher")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Splits on & and decodes each name and value as UTF-8. A piece with no "=", or with "=" at
     * position 0, becomes an undecoded key with a null value, and "k=" gives a null value. A
     * repeated key keeps its first position but takes the last value. For example,
     * "#config=%7B%7D&x" gives {config:"{}", x:null}. Without a "#", indexOf is -1, so the whole
     * URL is parsed.
     */
    private Map<String, String> parseConfigParams(String url) throws UnsupportedEncodingException {
        Map<String, String> paramsMap = new LinkedHashMap<>();     //保存截取到的每一个键值对
        String params = url.substring(url.indexOf("#") + 1);     //返回第几个指定字符的下一个字符的角标
        String[] paramsArray = params.split("&");    //split()方法按照指定的字符对字符串进行分割

        String paramName;
        String paramValue;
        int indx;
        if (paramsArray != null && paramsArray.length > 0) {
            for (String param : paramsArray) {
                indx = param.indexOf("=");
                paramName = indx > 0 ? URLDecoder.decode(param.substring(0, indx), "UTF-8") : param;
                paramValue = indx > 0 && param.length() > indx + 1 ? URLDecoder.decode(param.substring(indx + 1), "UTF-8") : null;
                paramsMap.put(paramName, paramValue);
            }
        }
        return paramsMap;
    }

    /**
     * Same parsing as parseConfigParams; isTeacherUrl uses this one.
     */
    private Map<String, String> parseQueryParams(String url) throws UnsupportedEncodingException {
        Map<String, String> paramsMap = new LinkedHashMap<>();     //保存截取到的每一个键值对
        String params = url.substring(url.indexOf("#") + 1);     //返回第几个指定字符的下一个字符的角标
        String[] paramsArray = params.split("&");    //split()方法按照指定的字符对字符串进行分割

        String paramName;
        String paramValue;
        int indx;
        if (paramsArray != null && paramsArray.length > 0) {
            for (String param : paramsArray) {
                indx = param.indexOf("=");
                paramName = indx > 0 ? URLDecoder.decode(param.substring(0, indx), "UTF-8") : param;
                paramValue = indx > 0 && param.length() > indx + 1 ? URLDecoder.decode(param.substring(indx + 1), "UTF-8") : null;
                paramsMap.put(paramName, paramValue);
            }
        }
        return paramsMap;
    }

    /**
     * 首页用vr模式打开
     */
    private void openVrFragment(String url) {
        // The webFragment field is left as it was; the container is replaced, so later webFragment
        // calls reach a detached viewer until the web branch runs again.
        com.elnoren.mobile.vr.VrFragment vrFragment = new com.elnoren.mobile.vr.VrFragment();
        Bundle bundle = new Bundle();
        bundle.putString("vrUrl", url);
        vrFragment.setArguments(bundle);
        getChildFragmentManager().beginTransaction().replace(R.id.fl_container, vrFragment).commitAllowingStateLoss();
    }

    /**
     * 首页用教师模式打开
     */
    private void openHomeFragment(String url, int toolbarColor) {
        HomeResCourseFragment homeResCourseFragment = new HomeResCourseFragment();
        Bundle bundle = new Bundle();
        // The child receives the same toolbar color for its search bar, so it matches the home
        // toolbar.
        bundle.putInt("toolBar", 2);
        bundle.putInt("searchBarBackgroundColor", toolbarColor);
        homeResCourseFragment.setHomeListener(HomeFragment.this);
        homeResCourseFragment.setArguments(bundle);
        getChildFragmentManager().beginTransaction().replace(R.id.fl_container, homeResCourseFragment).commitAllowingStateLoss();
    }

    private void loadAvatar() {
        // A logged-in user is expected to have a non-null UserInfo, since it is dereferenced
        // without a check.
        if (!LoginManager.getInstance(getActivity()).isLoggedIn()) {
            avatarView.setImageResource(R.drawable.icon_user_head_portrait);
        } else {
            UserInfo userInfo = LoginManager.getInstance(getActivity()).getUserInfo();
            String avatarUrl = userInfo.getAvatarUrl();
            if (StringUtils.isEmpty(avatarUrl)) {
                avatarView.setImageResource(R.drawable.icon_user_head_portrait);
            } else {
                String newUrl;
                // Avatars on the app's own server are sized by ImageUrlUtils; other hosts get a
                // fixed 256x256 query.
                if (avatarUrl.startsWith(com.elnoren.mobile.ApiUrls.getServer())) {
                    newUrl = ImageUrlUtils.getSizedUrl(getActivity(), avatarUrl);
                } else {
                    // The size query is appended to non-matching avatar URLs with '?' or '&'.
                    newUrl = avatarUrl + (avatarUrl.contains("?") ? "&" : "?") + "w=256&h=256";
                }
                ImageLoader2.load(getActivity(), newUrl, avatarView, R.drawable.icon_user_head_portrait);
            }
        }
    }

    /**
     * Each failure retries at most twice over the fragment's lifetime, because loadRetryCount is
     * never reset; calls from refreshAfterLogin share that budget.
     */
    private void loadFlowerData() {
        FlowerLoader.getInstance().init(getActivity(), new FlowerLoader.InitCallback() {
            @Override
            public void onSuccess(int num) {
                // The callback can arrive after the fragment is detached, so views are touched
                // only while it is added.
                if (isAdded()) {
                    flowerView.refresh();
                    refreshFlowers(true);
                }
            }

            @Override
            public void onFailure() {
                if (isAdded() && loadRetryCount < 2) {
                    loadFlowerData();
                    loadRetryCount++;
                }
            }
        });
    }

    private void refreshFlowers(final boolean show) {
        // The application context is taken on the main thread, so the worker thread does not
        // depend on the fragment still having an activity.
        final Context context = getActivity().getApplicationContext();
        new Thread() {
            public void run() {
                flowerData = flowerDataManager.refresh(context);
                // This runs off the main thread. The view is updated through postDelayed on the
                // view's handler, two seconds later, and only if the refresh gave flower data.
                if (show && !isFinishing() && flowerView != null) {
                    if (flowerData != null) {
                        flowerView.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // Checked again when the delayed runnable fires, since the
                                // fragment may have been detached during the two seconds.
                                if (isAdded()) {
                                    applyFlowerData(flowerData);
                                }
                            }
                        }, 2000l);
                    }
                }
            }
        }.start();
    }

    private void loadUserFlower() {
        if (LoginManager.getInstance(getActivity()).isLoggedIn()) {
            UserInfo userInfo = LoginManager.getInstance(getActivity()).getUserInfo();
            if (userInfo != null) {
                //建课显示时需要用户花朵数接口来判断
                flowerManager.loadUserFlowers(getActivity(), getLoaderManager(),
                        userInfo.getId(), userInfo.getId(), "", new FlowerLoader.UserFlowerCallback() {
                            @Override
                            public void onSuccess(List<UserFlower> userFlowers) {
                                if (userFlowers != null && !userFlowers.isEmpty()) {
                                    UserFlower userFlower = userFlowers.get(0);
                                    // Only the first entry's count is used: 1 shows the
                                    // create-course button, and any other value hides it.
                                    setCreateCourseVisible(userFlower.getCount());
                                }
                            }

                            @Override
                            public void onError(String error) {
                                if (StringUtils.isEmpty(error)) {
                                }
                            }
                        });
            }
        }
    }

    /**
     * Keeps its own retry counter, separate from loadFlowerData's, with the same limit of two. On
     * success it only refreshes the data manager; no view is updated.
     */
    private void loadFanyaFlower() {
        FlowerLoader.getInstance().init(getActivity(), new FlowerLoader.InitCallback() {
            @Override
            public void onSuccess(int num) {
                refreshFanyaFlower();
            }

            @Override
            public void onFailure() {
                if (isAdded() && flowerRetryCount < 2) {
                    loadFanyaFlower();
                    flowerRetryCount++;
                }
            }
        });

    }

    private void refreshFanyaFlower() {
        new Thread() {
            public void run() {
                flowerDataManager.refresh(getContext());
            }
        }.start();
    }

    /**
     * A null result, or a stat view that reports zero items, hides flowerView. Margins are then
     * recomputed because the toolbar's side widths may have changed.
     */
    private void applyFlowerData(UserFlowerData data) {
        flowerData = data;
        if (data == null) {
            flowerView.setVisibility(View.GONE);
        } else {
            UserInfo userInfo = LoginManager.getInstance(getActivity()).getUserInfo();
            // The puid from UserManager is set on the shared UserInfo before the stat view reads
            // it, and getUserInfo must not return null here.
            userInfo.setPuid(UserManager.getPuid(getActivity()));
            int count = flowerView.setData(data, userInfo);
            if (count == 0) {
                flowerView.setVisibility(View.GONE);
            } else {
                flowerView.setVisibility(View.VISIBLE);
            }
        }
        updateTitleMargins();
    }

    /**
     * Both side margins of the middle section are set to the wider of the left and right
     * containers, which keeps the title centered. For example, left 120px and right 80px give both
     * margins 120px.
     */
    private void updateTitleMargins() {
        int lw = measureWidth(leftContainer);
        int rw = measureWidth(rightContainer);
        int m = Math.max(lw, rw);
        RelativeLayout.MarginLayoutParams params = (RelativeLayout.MarginLayoutParams) middleLayout.getLayoutParams();
        params.leftMargin = m;
        params.rightMargin = m;
        middleLayout.setLayoutParams(params);
    }

    private int measureWidth(View view) {
        // UNSPECIFIED specs return each container's own desired width whatever its parent allows.
        // measure() does not check visibility, so a GONE container still reports its content
        // width.
        int mode = View.MeasureSpec.UNSPECIFIED;
        int w = View.MeasureSpec.makeMeasureSpec(0, mode);
        int h = View.MeasureSpec.makeMeasureSpec(0, mode);
        view.measure(w, h);
        return view.getMeasuredWidth();
    }

    private ServiceConnection accountConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Listeners are added only after the binder arrives, and onDestroyView removes them
            // under the same null check.
            accountBinder = (AccountService.AccountBinder) service;
            accountBinder.addLoginCallback(loginListener);
            accountBinder.registerUnitChangeListener(accountChangeListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private LoginCallback loginListener = new LoginCallback() {
        @Override
        public void onLoginFailed(LoginResult result) {

        }

        @Override
        public void onLoginSuccess(UnitInfo unit, UserInfo userInfo) {
            // A successful login registers push, reloads the home page with the unit info, and
            // refreshes the flower data, in that order.
            com.elnoren.mobile.push.PushHelper.getInstance().register(getActivity());
            HomeFragment.this.reloadUnitInfo();
            HomeFragment.this.refreshAfterLogin();
        }

        @Override
        public void onLoginStart() {

        }
    };

    private void refreshAfterLogin() {
        // If FlowerLoader already has data, only the view is redrawn; otherwise a full init runs
        // through loadFlowerData.
        boolean hasCache = flowerManager.isInitialized(getActivity());
        flowerView.refresh();
        if (!hasCache) {
            loadFlowerData();
        }
    }

    private com.elnoren.mobile.login.ui.UnitChangeListener accountChangeListener = new com.elnoren.mobile.login.ui.UnitChangeListener() {
        @Override
        public void onUnitChanged() {
            updateHomeInfo(false);
        }
    };

    /**
     * needInputCode 1 opens the invitation screen with mustBindHome 1. UserInfo must not be null
     * here.
     */
    public void checkInvitationCode() {
        UserInfo userInfo = LoginManager.getInstance(getActivity()).getUserInfo();
        if (userInfo.getNeedInputCode() == 1) {
            startInvitationCode(getActivity(), 1);
        }
    }

    public static void startInvitationCode(Activity activity, int invitation) {
        // Static so it can be called with any activity; the result goes to that activity under
        // REQUEST_INVITATION_CODE.
        Intent intent1 = new Intent(activity, InvitationCodeActivity.class);
        intent1.putExtra("fromWhere", "home_update");
        intent1.putExtra("mustBindHome", invitation);
        activity.startActivityForResult(intent1, REQUEST_INVITATION_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_UNIT_CODE) {
            // Result code 1 after the login that requireLogin started reopens the unit popup the
            // user had asked for.
            if (resultCode == 1) {
                reopenUnitPopup(toolbar);
            }
        } else if (requestCode == ACTION_CODE_LOGIN) {
            if (resultCode == Activity.RESULT_OK) {
                startInvitationCode(getActivity(), 0);
            }
        } else if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && webFragment != null) {
                webFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private void reopenUnitPopup(View anchor) {
        showUnitPopup(anchor);
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.white_ic_up, 0);
    }

    private boolean checkLoginOrPrompt() {
        // Returns true when no one is logged in, after starting the login screen; callers stop
        // when it is true.
        boolean needsLogin = false;
        if (!LoginManager.getInstance(getActivity()).isLoggedIn()) {
            needsLogin = true;
            com.elnoren.mobile.account.AccountUtils.startLogin(getActivity());
        }
        return needsLogin;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The guide overlay is dismissed on pause so it is not left showing over another screen.
        HomeGuideHelper.dismiss(getActivity());
    }

    @Override
    public void onVisibilityChanged(boolean show) {
        if (show) {
            // Each time the tab becomes visible, unread RSS is pushed to the page and the avatar
            // is reloaded in case the login changed.
            handleRssUnread();
            loadAvatar();
        }
    }

    /**
     * The unread count is cleared only after a web viewer in the container has been notified. With
     * a VR or teacher fragment in place, the count is kept for a later visit.
     */
    private void handleRssUnread() {
        long rssCount = com.elnoren.mobile.rss.store.RssUnreadStore.getUnreadCount(getActivity());
        if (rssCount > 0) {
            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fl_container);
            if (fragment != null && fragment instanceof WebAppViewerFragment) {
                ((WebAppViewerFragment) fragment).notifyRssUpdate(1);
                com.elnoren.mobile.rss.store.RssUnreadStore.setUnreadCount(getActivity(), 0l);
            }
        }
    }

    @Subscribe
    public void onBackTop(BackTopEvent event) {
        // Only events with index 0 scroll the web view back to its origin.
        if (event.getIndex() == 0 && webFragment != null) {
            webFragment.scrollWebTo(0, 0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listeners are removed only after a binder was received. The service connection is
        // always unbound.
        if (accountBinder != null) {
            accountBinder.removeLoginCallback(loginListener);
            accountBinder.unregisterUnitChangeListener(accountChangeListener);
        }
        // Unbinding runs unconditionally, matching the bindService call in onActivityCreated.
        getActivity().unbindService(accountConnection);
        com.fanzhou.bookstore.util.BookstoreUtils.saveState(getActivity(), "", "");
        // EventBus and theme registrations are released here, matching onActivityCreated and
        // bindViews.
        EventBus.getDefault().unregister(this);
        ThemeResources.unregister(this);
    }

    WebAppViewerFragment.OnScrollListener scrollListener = new WebAppViewerFragment.OnScrollListener() {
        @Override
        public void onScroll(WebView webView) {
            // Past three screen heights, show the tip once
            if (webView.getScrollY() > screenHeight * 3 && ScrollTipManager.getInstance().shouldShowTip(getContext())) {
                ScrollTipManager.getInstance().setTipType(0);
                ScrollTipManager.getInstance().showTip();
            }
        }
    };

    @Override
    public void onHomeRefresh() {
        updateToolbarColor();
    }

    private void updateToolbarColor() {
        // Theme type 0 uses toolbarColor, filling in the default when it is still -1. Other themes
        // take a theme-mapped resource for home_toolbar.
        if (ThemeResources.getThemeType() == 0) {
            if (toolbarColor == -1) {
                toolbarColor = getResources().getColor(R.color.home_toolbar);
            }
            toolbar.setBackgroundColor(toolbarColor);
            avatarView.setBackgroundColor(toolbarColor);
        } else {
            toolbar.setBackgroundResource(ThemeResources.getResource(getActivity(), R.color.home_toolbar));
            avatarView.setBackgroundResource(ThemeResources.getResource(getActivity(), R.color.home_toolbar));
        }
    }

    /**
     * Retry counters for loadFlowerData and loadFanyaFlower; they only go up.
     */
    int loadRetryCount = 0;
    int flowerRetryCount = 0;

    public void setCreateCourseVisible(int isAdmin) {
        // Only the value 1 shows the create-course button with its fixed label; any other value
        // hides it.
        if (isAdmin == 1) {
            leftContainer.setVisibility(View.VISIBLE);
            leftButton.setText("建课");
        } else {
            leftContainer.setVisibility(View.GONE);
        }
    }
}
