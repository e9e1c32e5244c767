/*
 * Reads a URL-encoded parameter string from the launching intent, posts it as a multipart form to
 * the third-party login endpoint through a DataLoader, and binds to AccountService at the same
 * time. The background listener turns the raw JSON reply into a PassportLoginResult and marks the
 * Result status. handleLoginResult then branches on the result type: type 1 passes a URL to the
 * bound service, type 2 opens a web viewer over the main tab, and type 3 opens a unit-binding
 * dialog over the main tab. For type 1 the outcome arrives later through loginCallback, which is
 * registered once the service connects, so that branch depends on the connection having completed.
 */
package com.elnoren.mobile.account;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.elnoren.fanya.common.UserManager;
import com.elnoren.fanya.common.model.User;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.login.LoginResult;
import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.mobile.login.ui.BinderUnitDialogActivity;
import com.elnoren.mobile.login.ui.LoginCallback;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.ImageLoader2;
import com.fanzhou.util.StringUtils;
import com.fanzhou.util.ToastUtil;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;

import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

public class ThirdPartyLoginActivity extends BaseActivity {

    /**
     * Key of the string extra holding the parameters, expected in the form key=value&key=value.
     */
    public static final String EXTRA_PARAMS = "params";

    /**
     * Shared by startLoginRequest, onCreateLoader, completeListener and handleLoadResult, which
     * all check against it.
     */
    private static final int LOADER_ID = 242;

    private String loginParams;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_party_login);
        // May be null; parseParams then yields an empty map and an empty form is posted.
        loginParams = getIntent().getStringExtra(EXTRA_PARAMS);
        bindAccountService();
        startLoginRequest(loginParams);
    }

    /**
     * Any exception while building the form ends in the catch block and closes the activity,
     * including a null map returned by parseParams.
     */
    private void startLoginRequest(String params) {
        try {
            getLoaderManager().destroyLoader(LOADER_ID);
            Bundle bundle = new Bundle();
            bundle.putString("apiUrl", ApiUrls.getThirdPartyLoginUrl());
            MultipartEntity entity = new MultipartEntity();
            Map<String, String> map = parseParams(params);
            Iterator<String> iterator = map.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Each value becomes a UTF-8 text part under its key, in the map's insertion
                // order.
                StringBody body = new StringBody(map.get(key), Charset.forName("UTF-8"));
                entity.addPart(key, body);
            }
            // The entity travels through LoginLoaderCallbacks to onCreateLoader, which builds the
            // DataLoader with it and the apiUrl bundle.
            getSupportLoaderManager().initLoader(LOADER_ID, bundle, new LoginLoaderCallbacks(entity));
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * 解析登录参数
     */
    private Map<String, String> parseParams(String params) {
        // Example: "a=1&b=x%20y&c&d=" gives a→"1" and b→"x y"; c has no '=' so its value is null,
        // and d has an empty value, so both are skipped. A repeated key overwrites the earlier
        // value but keeps its first position.
        Map<String, String> kv = null;
        try {
            kv = new LinkedHashMap<>();
            if (StringUtils.isEmpty(params)) {
                return kv;
            }
            String[] array = params.split("&");
            if (array == null) {
                return kv;
            }
            for (String temp : array) {
                String key, value;
                int index = temp.indexOf("=");
                // index > 0 means a piece like "=v" is taken whole as the key with a null value,
                // so it is dropped.
                key = index > 0 ? temp.substring(0, index) : temp;
                // URLDecoder also turns '+' into a space; a decoding error reaches the catch block
                // and the method returns null.
                value = (index > 0 && temp.length() > index + 1) ? URLDecoder.decode(temp.substring(index + 1), "UTF-8") : null;
                if (StringUtils.isEmpty(key) || StringUtils.isEmpty(value)) {
                    continue;
                }
                kv.put(key, value);
            }
            return kv;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A nonzero status is only set by completeListener after the JSON parsed, so status 0 means no
     * usable reply and its message, such as the 0xE000 text, is shown.
     */
    private void handleLoginResult(Result result) {
        if (result.getStatus() != 0) {
            PassportLoginResult loginResult = (PassportLoginResult) result.getData();
            if (loginResult.isStatus()) {
                int type = loginResult.getType();
                // Type 1 does not finish here; the activity stays open until loginCallback reports
                // success, failure or cancel.
                if (type == 1) {
                    if (accountService != null) {
                        accountService.loginByUrl(this, loginResult.getUrl(), 0);
                    }
                } else if (type == 2) {
                    WebViewerParams wvp = new WebViewerParams();
                    wvp.setUrl(loginResult.getWebUrl());
                    wvp.setUseClientTool(1);
                    Intent webIntent = new Intent(this, WebAppViewerActivity.class);
                    webIntent.putExtra("webViewerParams", wvp);
                    // startActivities builds a back stack with the web viewer on top and the main
                    // tab beneath it, so leaving the viewer returns to the main tab.
                    startActivities(new Intent[]{new Intent(this, MainTabActivity.class), webIntent});
                    finish();
                } else if (type == 3) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("accountType", 0);
                    bundle.putString("ignoreUrl", loginResult.getIgnoreUrl());
                    bundle.putString("bindUrl", loginResult.getBindUrl());
                    Intent bindIntent = new Intent(this, BinderUnitDialogActivity.class);
                    bindIntent.putExtra("args", bundle);
                    startActivities(new Intent[]{new Intent(this, MainTabActivity.class), bindIntent});
                    finish();
                }
            } else {
                // Prefers errorMsg and falls back to mes when errorMsg is null.
                String msg = loginResult.getErrorMsg();
                msg = msg != null ? msg : loginResult.getMes();
                ToastUtil.showLong(this, msg);
                finish();
            }
        } else {
            ToastUtil.showLong(this, result.getMessage());
            finish();
        }
    }

    private DataLoader.OnCompleteListener completeListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            // When the raw data is present but parses to null, the result is left unchanged.
            if (id == LOADER_ID) {
                if (!StringUtils.isEmpty(result.getRawData())) {
                    PassportLoginResult loginResult = JsonHelper.getInstance().fromJson(result.getRawData(), PassportLoginResult.class);
                    if (loginResult != null) {
                        result.setStatus(1);
                        result.setData(loginResult);
                    }
                } else {
                    result.setMessage("登录失败(0xE000)");
                }
            }
        }
    };

    private class LoginLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        MultipartEntity entity;

        LoginLoaderCallbacks(MultipartEntity e) {
            entity = e;
        }

        @Override
        public Loader onCreateLoader(int id, Bundle bundle) {
            // Any id other than LOADER_ID returns a null loader.
            DataLoader loader = null;
            switch (id) {
                case LOADER_ID:
                    loader = new DataLoader(ThirdPartyLoginActivity.this, bundle, entity);
                    loader.setOnCompleteListener(completeListener);
                    break;
                default:
                    break;
            }
            return loader;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onLoadFinished(Loader loader, Object obj) {
            handleLoadResult(loader, (Result) obj);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }

        public void handleLoadResult(Loader<Result> loader, Result result) {
            // Destroying the loader first lets a later initLoader with the same id create a fresh
            // request instead of handing back this finished result.
            getSupportLoaderManager().destroyLoader(loader.getId());
            switch (loader.getId()) {
                case LOADER_ID:
                    handleLoginResult(result);
                    break;
            }
        }

    }

    private AccountService.AccountBinder accountService;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The login callback is registered only here, so callbacks can arrive only after the
            // connection completes.
            accountService = (AccountService.AccountBinder) service;
            accountService.addLoginCallback(loginCallback);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    //注册后台服务回掉
    private LoginCallback loginCallback = new LoginCallback() {
        @Override
        public void onCancel() {
            // Each callback returns early once finishing, so a late callback cannot start a second
            // navigation.
            if (isFinishing())
                return;
            finish();
        }

        @Override
        public void onLoginSuccess(UnitInfo unitInfo, UserInfo userInfo) {
            if (isFinishing())
                return;
            // A blank invite code, including whitespace only, sets the flag passed to the main
            // tab.
            boolean isInviteCodeEmpty = StringUtils.isBlank(userInfo.getInvitecode());
            Intent intent = new Intent(ThirdPartyLoginActivity.this, MainTabActivity.class);
            intent.putExtra("isInviteCodeEmpty", isInviteCodeEmpty);
            startActivity(intent);
            finish();
        }

        @Override
        public void onLoginFailed(LoginResult loginResult) {
            if (isFinishing())
                return;
            try {
                if (loginResult == null) {
                    ToastUtil.showToast(ThirdPartyLoginActivity.this, getString(R.string.loginerror));
                    return;
                }
                // -5 is handed to the service's own error handling; 2000 clears the stored user
                // and logs out before showing the server message.
                if (loginResult.getResultCode() == -5) {
                    accountService.handleLoginError(ThirdPartyLoginActivity.this, loginResult);
                } else if (loginResult.getResultCode() == 2000){
                    // clear the stored user and login state
                    UserManager.saveUser(ThirdPartyLoginActivity.this, (User)null);
                    LoginManager.getInstance(ThirdPartyLoginActivity.this).logout();
                    ToastUtil.showToast(ThirdPartyLoginActivity.this, loginResult.getMessage());
                }else if (!TextUtils.isEmpty(loginResult.getMessage())) {
                    ToastUtil.showToast(ThirdPartyLoginActivity.this, loginResult.getMessage());
                } else {
                    // When there is no message, errorInfo is resolved through ImageLoader2, with
                    // the auto-login failure string as the fallback for a blank result.
                    String msg = (loginResult.getErrorInfo() == null) ? null : ImageLoader2.resolveMessage(ThirdPartyLoginActivity.this, loginResult.getErrorInfo());
                    msg = StringUtils.isBlank(msg) ? getString(R.string.auto_login_faild) : msg;
                    ToastUtil.showLong(ThirdPartyLoginActivity.this, msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, including the early return for a null result, so each failed
                // login closes the activity.
                finish();
            }
        }
    };

    private void bindAccountService() {
        Intent intent = new Intent(this, AccountService.class);
        // BIND_AUTO_CREATE starts the service if it is not already running, for the lifetime of
        // this binding.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    //禁止返回键
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onDestroy() {
        // The callback is unregistered before unbinding. Unbinding also happens when the
        // connection never completed, since bindService was always called in onCreate.
        if (accountService != null) {
            accountService.removeLoginCallback(loginCallback);
        }
        unbindService(serviceConnection);
        super.onDestroy();
    }

}
