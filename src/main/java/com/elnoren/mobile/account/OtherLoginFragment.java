/*
 * Shows three alternative sign-in options (an organization account, WeChat and QQ) and sends a
 * tapped entry into its own login flow. onCreateView loads the localized labels into the static
 * fields, builds the views and adapter, and wraps the root in a swipe-back layout.
 * onActivityCreated then configures the share SDK and fills the item list that the adapter shares.
 * A tap is matched to a flow by comparing the item title with the labels. The organization entry
 * opens a web page directly. WeChat and QQ first ask the share SDK for platform info, and its
 * callback builds a login URL, opens it in the web viewer and closes the host activity.
 */
package com.elnoren.mobile.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.fanya.common.api.AppUrls;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.util.TimeFormatter;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.util.HashUtils;
import com.fanzhou.util.StringUtils;
import com.fanzhou.widget.SwipeBackLayout;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OtherLoginFragment extends BaseFragment {

    /**
     * Defaults for the three labels, which loadLoginLabels overwrites with localized strings. Item
     * titles are copied from these fields and later compared against them, so both sides must hold
     * the same strings.
     */
    private static String orgLabel = "机构账号";
    private static String weixinLabel = "微信登录";
    private static String qqLabel = "QQ登录";
    private SwipeBackLayout swipeBackHelper;
    private Button backButton;
    private TextView titleView;
    private SwipeMenuRecyclerView recyclerView;
    private LoginAdapter adapter;
    /**
     * The adapter gets this same list object in initViews, so items added here appear once
     * notifyDataSetChanged is called.
     */
    private List<LoginItem> items = new ArrayList();
    private View loadingView;

    public OtherLoginFragment() {
    }

    public static OtherLoginFragment newInstance() {
        return new OtherLoginFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_other_login, container, false);
        // Must run before onActivityCreated builds the items. Otherwise the titles would hold the
        // defaults while itemClickListener compares them against the localized labels, and no tap
        // would match.
        loadLoginLabels();
        initViews(root);
        swipeBackHelper = new SwipeBackLayout(getContext());
        swipeBackHelper.init();
        swipeBackHelper.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                getActivity().onBackPressed();
            }
        });
        // The swipe-back wrapper, not the inflated layout, becomes the fragment's view, and a
        // completed swipe acts like pressing Back.
        return swipeBackHelper.wrap(root);
    }

    private void loadLoginLabels() {
        orgLabel = getString(R.string.iv_org);
        weixinLabel = getString(R.string.iv_weixin);
        qqLabel = getString(R.string.iv_qq);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The share config is set here, before any list entry can be tapped, so every
        // getPlatformInfo call in itemClickListener uses it.
        UMShareConfig shareConfig = new UMShareConfig();
        shareConfig.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(getContext()).setShareConfig(shareConfig);
        // Clearing first keeps the list at exactly three entries if onActivityCreated runs again
        // for the same fragment.
        items.clear();
        LoginItem org = new LoginItem();
        org.iconRes = R.drawable.ic_login_unit;
        org.title = orgLabel;
        // Only the organization entry gets a description; the WeChat and QQ entries leave it null,
        // and the adapter hides that line for them.
        org.description = getString(R.string.iv_org_message);
        items.add(org);
        LoginItem weixin = new LoginItem();
        weixin.iconRes = R.drawable.ic_login_wechat;
        weixin.title = weixinLabel;
        items.add(weixin);
        LoginItem qq = new LoginItem();
        qq.iconRes = R.drawable.ic_login_qq;
        qq.title = qqLabel;
        items.add(qq);
        // The adapter is not null here because initViews ran in onCreateView, which comes before
        // onActivityCreated.
        adapter.notifyDataSetChanged();
    }

    private void initViews(View root) {
        backButton = (Button) root.findViewById(R.id.btnLeft);
        backButton.setOnClickListener(backClickListener);
        titleView = (TextView) root.findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.login_other_login));
        recyclerView = (SwipeMenuRecyclerView) root.findViewById(R.id.rv_login);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setSwipeItemClickListener(itemClickListener);
        adapter = new LoginAdapter(items);
        recyclerView.setAdapter(adapter);
        loadingView = root.findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The id check limits the Back action to the title bar's left button.
            if (v.getId() == R.id.btnLeft) {
                getActivity().onBackPressed();
            }
        }
    };

    /**
     * Opens the organization login URL in the web viewer. Unlike the WeChat and QQ flows, it does
     * not finish the host activity, so Back from the web page returns to this list.
     */
    private void openOrgLogin() {
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setUrl(AppUrls.getOrgLoginUrl());
        params.setTitle(getString(R.string.iv_org));
        Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Looks up the tapped item by position and picks a flow by its title text; a title matching
     * none of the three labels does nothing. For QQ and WeChat it first checks that the app is
     * installed, and if it is missing it shows a toast and starts no authorization.
     */
    private SwipeItemClickListener itemClickListener = new SwipeItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            LoginItem item = adapter.getItem(position);
            if (StringUtils.isEqual(qqLabel, item.title)) {
                if (!UMShareAPI.get(getContext()).isInstall(getActivity(), SHARE_MEDIA.QQ)) {
                    Toast.makeText(getContext(), "您还未安装QQ，请安装后重试！", Toast.LENGTH_SHORT).show();
                } else {
                    UMShareAPI.get(getContext()).getPlatformInfo(getActivity(), SHARE_MEDIA.QQ, authListener);
                }
            } else if (StringUtils.isEqual(orgLabel, item.title)) {
                openOrgLogin();
            } else if (StringUtils.isEqual(weixinLabel, item.title)) {
                if (!UMShareAPI.get(getContext()).isInstall(getActivity(), SHARE_MEDIA.WEIXIN)) {
                    Toast.makeText(getContext(), "您还未安装微信，请安装后重试！", Toast.LENGTH_SHORT).show();
                } else {
                    UMShareAPI.get(getContext()).getPlatformInfo(getActivity(), SHARE_MEDIA.WEIXIN, authListener);
                }
            }
        }
    };

    /**
     * The SDK reports back through these callbacks. Start is ignored, success goes to
     * handleAuthResult, and errors and cancellations only show a toast; the error toast includes
     * the throwable's message.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            handleAuthResult(platform, data);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(getContext(), "授权失败：" + t.getMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getContext(), "授权取消", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Null data is ignored, and platforms other than WeChat and QQ fall through the switch with no
     * action. A key missing from the map reaches the login method as null.
     */
    private void handleAuthResult(SHARE_MEDIA platform, Map<String, String> data) {
        if (data != null) {
            switch (platform) {
                case WEIXIN: {
                    String token = data.get("access_token");
                    String unionId = data.get("unionid");
                    loginWeixin(token, unionId);
                }
                break;

                case QQ: {
                    String token = data.get("access_token");
                    String expires_in = data.get("expires_in");
                    String uid = data.get("openid");
                    loginQq(token, expires_in, uid);
                }
                break;
            }
        }
    }

    private void loginWeixin(String accessToken, String unionId) {
        // The timestamp is used only inside the hash. The input is unionId, then ts, then the
        // fixed suffix, and only the resulting digest goes into the URL.
        String ts = TimeFormatter.format(System.currentTimeMillis());
        String disguiseString = unionId + ts + "YOUR_WEIXIN_LOGIN_SALT";
        String disguise = HashUtils.hash(disguiseString);
        // The two empty strings fill the middle parameters of getWeixinLoginUrl.
        String url = ApiUrls.getWeixinLoginUrl(accessToken, unionId, "", "", disguise);
        WebViewerParams params = new WebViewerParams();
        params.setTitle(getString(R.string.iv_weixin));
        params.setUseClientTool(1);
        params.setUrl(url);
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
        // The host activity is finished after the login page starts, so Back from that page does
        // not return to the option list.
        getActivity().finish();
    }

    private void loginQq(String accessToken, String expiresIn, String openId) {
        String ts = TimeFormatter.format(System.currentTimeMillis());
        // Unlike loginWeixin, the QQ digest starts with the access token rather than the user id.
        String disguiseString = accessToken + ts + "YOUR_QQ_LOGIN_SALT";
        String disguise = HashUtils.hash(disguiseString);
        // openId is passed as its own argument, and empty strings fill the three remaining
        // positions.
        String url = ApiUrls.getQqLoginUrl(accessToken, expiresIn, "", "", openId, "", disguise);
        WebViewerParams params = new WebViewerParams();
        params.setTitle(getString(R.string.iv_qq));
        params.setUseClientTool(1);
        params.setUrl(url);
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
        getActivity().finish();
    }

    private final class LoginAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<LoginItem> items;

        LoginAdapter(List<LoginItem> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LoginViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_login_adapter, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LoginItem item = getItem(position);
            LoginViewHolder loginViewHolder = (LoginViewHolder) holder;
            loginViewHolder.icon.setImageResource(item.iconRes);
            loginViewHolder.title.setText(item.title);
            // Visibility is set in both branches because holders are recycled. A holder last bound
            // to an entry without a description would otherwise stay hidden when bound to the
            // organization entry.
            if (StringUtils.isEmpty(item.description)) {
                loginViewHolder.description.setVisibility(View.GONE);
            } else {
                loginViewHolder.description.setText(item.description);
                loginViewHolder.description.setVisibility(View.VISIBLE);
            }
        }

        public LoginItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty rather than throwing.
            return items == null ? 0 : items.size();
        }

        class LoginViewHolder extends RecyclerView.ViewHolder {

            View itemView;
            ImageView icon;
            TextView title;
            TextView description;

            LoginViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                icon = (ImageView) this.itemView.findViewById(R.id.iv_icon);
                title = (TextView) this.itemView.findViewById(R.id.tv_title);
                description = (TextView) this.itemView.findViewById(R.id.tv_description);
            }
        }
    }

    /**
     * Plain row data. description may be null or empty, in which case onBindViewHolder hides it.
     */
    static class LoginItem {

        int iconRes;
        String title;
        String description;
    }
}
