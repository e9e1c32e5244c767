/*
 * A form that binds a library account. The account and password entered are checked, substituted
 * into the login URL template of the LoginConfig for the chosen account type, and handed to a
 * bound AccountService. The activity binds to the service when it is created and registers a
 * LoginCallback. On success the callback sets RESULT_OK and finishes; on failure it shows the
 * message. The callback is removed and the service unbound in onDestroy.
 */
package com.elnoren.mobile.account;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.fanya.common.api.AppUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.login.LoginConfig;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.login.LoginResult;
import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.mobile.login.ui.LoginCallback;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.widget.SimpleTextWatcher;
import com.fanzhou.util.EncodeUtil;
import com.fanzhou.util.StringUtils;
import com.fanzhou.util.ToastUtil;

public class LoginForLibraryActivity extends BaseActivity {

    /**
     * Intent extra read in onCreate. When it is absent, accountType stays 1.
     */
    public static final String ACCOUNT_TYPE_EXTRA = "accountType";

    /**
     * Chooses the LoginConfig in buildLoginUrl and is passed to the service with the URL.
     */
    private int accountType = 1;

    /**
     * 标题栏
     */
    private Button backButton;
    private TextView titleView;
    private Button rightButton;

    /**
     * 账号输入框
     */
    private EditText accountEdit;

    /**
     * 密码输入框
     */
    private EditText passwordEdit;

    /**
     * 清除账号按钮
     */
    private ImageView clearAccountView;

    /**
     * 登录按钮
     */
    private Button loginButton;

    private View loadingView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_for_library);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            accountType = extras.getInt(ACCOUNT_TYPE_EXTRA, 1);
        }
        // Binding is asynchronous, so serviceBinder stays null until onServiceConnected runs after
        // onCreate has returned.
        bindAccountService();
        initViews();
    }

    private void initViews() {
        backButton = (Button) findViewById(R.id.btnLeft);
        backButton.setOnClickListener(clickListener);
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(R.string.bind);
        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setText(R.string.service_online);
        // An opaque grey: the leading ff is the alpha byte.
        rightButton.setTextColor(0xff9c9c9c);
        rightButton.setOnClickListener(clickListener);
        rightButton.setVisibility(View.VISIBLE);
        accountEdit = (EditText) findViewById(R.id.et_account);
        // Both fields re-run updateButtonState on every edit, so the clear icon and the login
        // button always follow the current text.
        accountEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateButtonState();
            }
        });
        passwordEdit = (EditText) findViewById(R.id.et_password);
        passwordEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateButtonState();
            }
        });
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done key on the password field submits the same way as the login
                // button. Returning true consumes the action, and any other action falls through
                // to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
        clearAccountView = (ImageView) findViewById(R.id.iv_clear_account);
        clearAccountView.setOnClickListener(clickListener);
        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(clickListener);
        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
        // Run once so the first frame matches the empty fields: clear icon hidden, login disabled.
        updateButtonState();
    }

    /**
     * One listener serves the title bar buttons, the clear icon and the login button, dispatched
     * by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id == R.id.btnRight) {
                openFeedback();
            } else if (id == R.id.iv_clear_account) {
                accountEdit.setText("");
            } else if (id == R.id.btn_login) {
                attemptLogin();
            }
        }
    };

    /**
     * The clear icon depends on the account field alone. The login button is enabled only when
     * both fields have text.
     */
    private void updateButtonState() {
        if (StringUtils.isEmpty(accountEdit.getText().toString())) {
            clearAccountView.setVisibility(View.GONE);
        } else {
            clearAccountView.setVisibility(View.VISIBLE);
        }
        if (StringUtils.isEmpty(accountEdit.getText().toString())
                || StringUtils.isEmpty(passwordEdit.getText().toString())) {
            loginButton.setEnabled(false);
        } else {
            loginButton.setEnabled(true);
        }
    }

    /**
     * Null until the service connects. doLogin calls it directly, and onDestroy skips cleanup
     * while it is still null.
     */
    private AccountService.AccountBinder serviceBinder;

    private void bindAccountService() {
        Intent intent = new Intent(this, AccountService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The login callback is registered as soon as the binder arrives, so the service can
            // report start, success or failure back to this screen.
            serviceBinder = (AccountService.AccountBinder) service;
            serviceBinder.addLoginCallback(loginCallback);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Opens the feedback page in WebAppViewerActivity, with the parameters passed under the
     * "webViewerParams" extra.
     */
    private void openFeedback() {
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setTitle(getString(R.string.setting_feedback));
        params.setUrl(AppUrls.getFeedbackUrl());
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void attemptLogin() {
        // The account is trimmed but the password is not, so spaces typed in a password are sent
        // as they are.
        String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        // Check that an account was entered.
        if (StringUtils.isEmpty(account)) {
            accountEdit.requestFocus();
            ToastUtil.showToast(this, "请输入账号");
            return;
        }
        // Check that a password was entered.
        if (StringUtils.isEmpty(password)) {
            passwordEdit.requestFocus();
            ToastUtil.showToast(this, "请输入密码");
            return;
        }
        // The keyboard is hidden only after both checks pass. If a check fails, focus moves to the
        // empty field instead.
        hideSoftInput();
        doLogin(accountType, account, password);
    }

    private void doLogin(int accountType, String account, String password) {
        // The unit comes from the one currently held by LoginManager. The new UserInfo takes the
        // current user's JSON string with the new name, password and account type.
        UnitInfo unitInfo = LoginManager.getInstance(this).getUnitInfo();
        UserInfo userInfo = new UserInfo();
        userInfo.setUnitId(unitInfo.getId());
        userInfo.setName(account);
        userInfo.setPassword(password);
        userInfo.setAccountType(accountType);
        userInfo.setJsonString(LoginManager.getInstance(this).getUserInfo().getJsonString());
        // Without a dxfid the template cannot be filled, so the user is asked to pick a unit and
        // no request is made.
        if (TextUtils.isEmpty(unitInfo.getDxfid())) {
            ToastUtil.showToast(this, getString(R.string.please_select_unit));
        } else {
            String loginUrl = buildLoginUrl(unitInfo, userInfo, accountType);
            // Null means the account type has no LoginConfig or its URL is blank. AccountHelper is
            // told and the screen closes without a result.
            if (loginUrl == null) {
                AccountHelper.onLoginUrlMissing(this);
                finish();
            } else {
                // The outcome does not come back here. It arrives through loginCallback.
                serviceBinder.loginByUrl(this, loginUrl, accountType);
            }
        }
    }

    // 用账号、密码和单位信息替换登录地址模板中的占位符
    private String buildLoginUrl(UnitInfo unitInfo, UserInfo userInfo, int accountType) {
        LoginConfig config = LoginManager.getInstance(this).getLoginConfig(accountType);
        if (config != null) {
            String url = config.getLoginUrl();
            if (!StringUtils.isBlank(url)) {
                // Name and password are encoded, and the unit ids are inserted as they are.
                // String.replace swaps every occurrence. Example: template
                // "a?u=${uname}&f=${ppfid}&d=${dxfid}" with name "ann", unit id "12" and dxfid
                // "34" gives "a?u=ann&f=12&d=34", provided EncodeUtil leaves "ann" unchanged.
                return url.replace("${uname}", EncodeUtil.encode(userInfo.getName()))
                        .replace("${pwd}", EncodeUtil.encode(userInfo.getPassword()))
                        .replace("${ppfid}", unitInfo.getId())
                        .replace("${dxfid}", unitInfo.getDxfid());
            }
        }
        // Reached when the config is missing or its URL is blank.
        return null;
    }

    private LoginCallback loginCallback = new LoginCallback() {
        @Override
        public void onLoginStart() {
            // Each callback checks isFinishing first, so the views are not touched once the
            // activity has begun closing.
            if (!isFinishing())
                loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoginSuccess(UnitInfo unitInfo, UserInfo userInfo) {
            if (!isFinishing()) {
                loadingView.setVisibility(View.GONE);
                // RESULT_OK lets the caller tell that the account was bound. Leaving by Back gives
                // no OK result.
                setResult(RESULT_OK);
                finish();
            }
        }

        @Override
        public void onLoginFailed(LoginResult loginResult) {
            if (!isFinishing()) {
                loadingView.setVisibility(View.GONE);
                ToastUtil.showToast(LoginForLibraryActivity.this, loginResult.getMessage());
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The callback is removed before unbinding so the service no longer holds this activity's
        // callback.
        if (serviceBinder != null) {
            serviceBinder.removeLoginCallback(loginCallback);
            unbindService(serviceConnection);
        }
        super.onDestroy();
    }
}
