/*
 * Runs a login screen where a phone or email account signs in with either a password or a one-time
 * verification code, chosen by a radio group. onCreateView binds the views, and refreshLoginMode
 * keeps the hints, the code/password switcher and the clear button in step with the chosen mode
 * and the account text. login validates the input and submitLogin posts a multipart form through a
 * loader; requestAuthCode asks for a code through a second loader under a shared 60-second
 * cooldown. Each loader's raw response is parsed in the background by loaderCompleteListener and
 * then routed by id to handleLoginResult or handleCodeResult on the main thread. An AccountService
 * bound in onCreate carries out the URL-based login and reports progress back through
 * unitLoginListener.
 */
package com.elnoren.mobile.account;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.common.utils.CommonUtils;
import com.elnoren.fanya.common.UserManager;
import com.elnoren.fanya.common.api.AppUrls;
import com.elnoren.fanya.common.model.User;
import com.elnoren.mobile.R;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.util.PrefsUtils;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.login.LoginResult;
import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.mobile.login.ui.BinderUnitDialogActivity;
import com.elnoren.mobile.login.ui.LoginCallback;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.widget.SimpleTextWatcher;
import com.fanzhou.util.ToastUtil;
import com.fanzhou.util.ImageLoader2;
import com.fanzhou.util.ValidateUtils;
import com.fanzhou.util.StringUtils;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;

import java.net.URLEncoder;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment {

    /**
     * Preference key for the last account that logged in successfully; handleLoginResult writes it
     * and onCreateView reads it to prefill the account field.
     */
    private static final String USER_ACCOUNT_KEY = "user_account";
    /**
     * Loader ids, also used by loaderCompleteListener and LoginLoaderCallbacks to tell a login
     * response from a code response.
     */
    private static final int LOADER_LOGIN = 4097;
    private static final int LOADER_REQUEST_CODE = 4098;

    /**
     * Zero means no code has been requested yet, so the first request always passes the cooldown
     * check.
     */
    private static long lastCodeSentTime;

    private TextView tvLeft;
    private TextView tvRight;
    private RadioGroup loginTypeGroup;//登录方式
    private ImageView indicatorAuthCode;
    private ImageView indicatorPassword;
    private EditText accountInput;
    private ImageView clearAccountView;
    private EditText passwordInput;
    private ViewSwitcher codeSwitcher;
    private TextView requestCodeView;
    private TextView findPasswordView;
    private Button loginButton;
    private TextView signUpView;
    private TextView loginByView;
    private View loadingView;

    /**
     * Stays null until onServiceConnected runs, so callers check it before use.
     */
    private AccountService.AccountBinder accountService;

    /**
     * Carries the countdown ticks; the no-argument constructor ties it to the looper of the thread
     * that creates the fragment.
     */
    private Handler handler = new Handler();

    /**
     * Both fields start with hidden cursors, and the first touch on either one reveals both
     * cursors and puts the caret at the end of the touched field. Returning false lets the
     * EditText's own touch handling run as well.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int id = v.getId();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (id == R.id.et_account) {
                        accountInput.setCursorVisible(true);
                        passwordInput.setCursorVisible(true);
                        accountInput.setSelection(accountInput.length());
                        accountInput.requestFocus();
                    } else if (id == R.id.et_password) {
                        accountInput.setCursorVisible(true);
                        passwordInput.setCursorVisible(true);
                        passwordInput.setSelection(passwordInput.length());
                        passwordInput.requestFocus();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        // Binding here and unbinding in onDestroy keeps the service connection alive for the
        // fragment's whole lifetime, not just while its view exists.
        super.onCreate(bundle);
        bindAccountService();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        View v = inflater.inflate(R.layout.fragment_login, container, false);
        bindViews(v);

        // This runs after bindViews, so the account text watcher finds every view assigned when
        // setText triggers refreshLoginMode.
        String account = PrefsUtils.getString(getContext(), USER_ACCOUNT_KEY, "");
        accountInput.setText(account);
        // With a remembered account, focus jumps straight to the password field.
        if (!StringUtils.isEmpty(account)) {
            passwordInput.requestFocus();
            passwordInput.setSelection(passwordInput.length());
        }

        return v;
    }

    private void bindViews(View v) {
        tvLeft = (TextView) v.findViewById(R.id.tv_left);
        tvLeft.setOnClickListener(clickListener);
        tvRight = (TextView) v.findViewById(R.id.tv_right);
        tvRight.setOnClickListener(clickListener);
        loginTypeGroup = (RadioGroup) v.findViewById(R.id.rg_tabs);
        // The mode is checked before the listener is attached, so the initial selection does not
        // fire loginTypeChangeListener and clear the password field.
        loginTypeGroup.check(R.id.rb_password);
        loginTypeGroup.setOnCheckedChangeListener(loginTypeChangeListener);
        indicatorPassword = (ImageView) v.findViewById(R.id.iv_indicator);
        indicatorPassword.setVisibility(View.INVISIBLE);
        indicatorAuthCode = (ImageView) v.findViewById(R.id.iv_indicator2);
        indicatorAuthCode.setVisibility(View.INVISIBLE);
        accountInput = (EditText) v.findViewById(R.id.et_account);
        // Any edit in either field calls refreshLoginMode, which mainly keeps the clear-account
        // button shown only while the account has text.
        accountInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshLoginMode();
            }
        });

        clearAccountView = (ImageView) v.findViewById(R.id.iv_clear_account);
        clearAccountView.setOnClickListener(clickListener);
        passwordInput = (EditText) v.findViewById(R.id.et_password);
        passwordInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                refreshLoginMode();
            }
        });
        // The keyboard's Done action submits the same way the login button does.
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    login();
                    return true;
                }
                return false;
            }
        });
        codeSwitcher = (ViewSwitcher) v.findViewById(R.id.vs_code_operation);
        requestCodeView = (TextView) v.findViewById(R.id.tv_request_code);
        requestCodeView.setOnClickListener(clickListener);
        findPasswordView = (TextView) v.findViewById(R.id.tv_find_password);
        findPasswordView.setOnClickListener(clickListener);
        loginButton = (Button) v.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(clickListener);
        signUpView = (TextView) v.findViewById(R.id.tv_sign_up);
        signUpView.setOnClickListener(clickListener);

        loginByView = (TextView) v.findViewById(R.id.tv_login_by);
        loginByView.setOnClickListener(clickListener);
        v.findViewById(R.id.tv_other_login).setOnClickListener(clickListener);
        loadingView = v.findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);

        // Runs once all views are assigned, because it touches the switcher, both indicators and
        // the clear button.
        refreshLoginMode();

        accountInput.setCursorVisible(false);
        passwordInput.setCursorVisible(false);
        accountInput.setOnTouchListener(touchListener);
        passwordInput.setOnTouchListener(touchListener);
    }

    /**
     * Code mode shows switcher child 0 and password mode shows child 1, and the two indicator
     * images are always set to opposite visibilities. If neither button is checked, only the clear
     * button is updated.
     */
    private void refreshLoginMode() {
        if (loginTypeGroup.getCheckedRadioButtonId() == R.id.rb_auth_code) {
            accountInput.setHint(getString(R.string.complete_phone));
            passwordInput.setHint(getString(R.string.phone_code));
            codeSwitcher.setDisplayedChild(0);
            indicatorPassword.setVisibility(View.VISIBLE);
            indicatorAuthCode.setVisibility(View.INVISIBLE);
        } else if (loginTypeGroup.getCheckedRadioButtonId() == R.id.rb_password) {
            accountInput.setHint(getString(R.string.complete_phone));
            passwordInput.setHint(getString(R.string.password));
            codeSwitcher.setDisplayedChild(1);
            indicatorPassword.setVisibility(View.INVISIBLE);
            indicatorAuthCode.setVisibility(View.VISIBLE);
        }

        if (StringUtils.isEmpty(accountInput.getText().toString())) {
            clearAccountView.setVisibility(View.GONE);
        } else {
            clearAccountView.setVisibility(View.VISIBLE);
        }
    }

    private void bindAccountService() {
        Intent intent = new Intent(getActivity(), AccountService.class);
        getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The account is trimmed but the password or code is sent exactly as typed. An empty field
     * focuses that field and shows a prompt that depends on the mode. The mode becomes loginType 2
     * for a verification code and 1 for a password.
     */
    private void login() {
        String account = accountInput.getText().toString().trim();
        String code = passwordInput.getText().toString();

        if (StringUtils.isEmpty(account)) {
            accountInput.requestFocus();
            ToastUtil.showToast(getActivity(), "请输入你的登录账号");
            return;
        }

        if (StringUtils.isEmpty(code)) {
            passwordInput.requestFocus();
            if (loginTypeGroup.getCheckedRadioButtonId() == R.id.rb_auth_code) {
                ToastUtil.showToast(getActivity(), "请输入你的验证码");
            } else {
                ToastUtil.showToast(getActivity(), "请输入你的密码");
            }
            return;
        }

        hideSoftInput();
        submitLogin(account, code, loginTypeGroup.getCheckedRadioButtonId() ==
                R.id.rb_auth_code ? 2 : 1);
    }

    private void submitLogin(String account, String code, int loginType) {
        // initLoader would reuse a loader already registered under this id and ignore the new
        // arguments, so the old one is destroyed first to make sure this form is the one sent.
        getLoaderManager().destroyLoader(LOADER_LOGIN);

        try {
            // Every field is UTF-8 text; roleSelect is always sent as "true".
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("uname", new StringBody(account, Charset.forName("UTF-8")));
            entity.addPart("code", new StringBody(code, Charset.forName("UTF-8")));
            entity.addPart("loginType", new StringBody(loginType + "", Charset.forName("UTF-8")));
            entity.addPart("roleSelect", new StringBody("true", Charset.forName("UTF-8")));
            Bundle args = new Bundle();
            args.putString("apiUrl", ApiUrls.getPassportLoginUrl());
            getLoaderManager().initLoader(LOADER_LOGIN, args,
                    new LoginLoaderCallbacks(entity));
            // The overlay is shown only after the loader is started, so if building the form
            // throws, the screen is not left covered.
            loadingView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestAuthCode() {
        // lastCodeSentTime is static, so the 60-second cooldown outlives this fragment and is
        // shared by every instance in the process. The toast shows the seconds actually left,
        // rounded up.
        long timeLeft = 60000L - (System.currentTimeMillis() - lastCodeSentTime);
        // For example, with the last request 12,300 ms ago, timeLeft is 47,700 and the toast
        // reports (47,700 + 999) / 1000 = 48 seconds.
        if (timeLeft > 0L) {
            ToastUtil.showToast(getActivity(), getActivity().getString(R.string.time_left_to_send,
                    (timeLeft + 999L) / 1000L));
            return;
        }

        String account = accountInput.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showToast(getActivity(), R.string.username_cannot_empty);
            accountInput.requestFocus();
        } else if (!ValidateUtils.isPhone(account) && !ValidateUtils.isEmail(account)) {
            ToastUtil.showToast(getActivity(), R.string.username_neither_phone_nor_email);
        } else {
            // The cooldown and countdown start before the server answers; handleCodeResult undoes
            // both if the request fails.
            lastCodeSentTime = System.currentTimeMillis();
            startCountdown(60);
            Bundle args = new Bundle();
            args.putString("apiUrl", ApiUrls.getSendCodeUrl(account));
            getLoaderManager().initLoader(LOADER_REQUEST_CODE, args,
                    new LoginLoaderCallbacks(account));
        }
    }

    /**
     * Runs on the loader's background thread and turns the raw response into the Result fields
     * that the main-thread handlers read. For a login, status is set to 1 only when the JSON
     * parses into a PassportLoginResult, and handleLoginResult depends on this to read getData.
     * For a code request, status comes from the JSON boolean "status" and the message from "mes".
     * An empty body only sets a failure message.
     */
    private DataLoader.OnCompleteListener loaderCompleteListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            if (id == LOADER_LOGIN) {
                if (!StringUtils.isEmpty(result.getRawData())) {
                    PassportLoginResult data = JsonHelper.getInstance().fromJson(result.getRawData(), PassportLoginResult.class);
                    if (data != null) {
                        result.setStatus(1);
                        result.setData(data);
                    }
                } else {
                    result.setMessage("登录失败" + "(0xE000)");
                }
            } else if (id == LOADER_REQUEST_CODE) {
                if (!StringUtils.isEmpty(result.getRawData())) {
                    try {
                        JSONObject json = new JSONObject(result.getRawData());
                        result.setStatus(json.optBoolean("status") ? 1 : 0);
                        result.setMessage(json.optString("mes"));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else {
                    result.setMessage("验证码获取失败" + "(0xE000)");
                }
            }
        }
    };

    // Counts down once per second until the code can be requested again
    private void startCountdown(final int time) {
        // When isFinishing() reports true, no views are touched and no further tick is posted, so
        // the chain ends.
        if (!isFinishing()) {
            // Each tick shows the remaining seconds and posts the next call one second later with
            // time - 1. Starting at 60, the label runs from 60 down to 1, and at 0 the button is
            // enabled again with its active colour.
            if (time > 0) {
                requestCodeView.setEnabled(false);
                requestCodeView.setText(time + "s后重新获取");
                requestCodeView.setTextColor(0xff999999);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Drops any other pending tick, so a second chain started meanwhile
                        // does not run alongside this one.
                        handler.removeCallbacksAndMessages(null);
                        startCountdown(time - 1);
                    }
                }, 1000L);
            } else {
                requestCodeView.setEnabled(true);
                requestCodeView.setText("重新获取");
                requestCodeView.setTextColor(0xff0099ff);
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * Status 0 shows the loader's message. Otherwise the server's own status decides: on failure,
     * "mes" is shown, or errorMsg when "mes" is null.
     */
    private void handleLoginResult(Result result) {
        loadingView.setVisibility(View.GONE);

        if (result.getStatus() == 0) {
            ToastUtil.showLong(getContext(), result.getMessage());
        } else {
            PassportLoginResult data = (PassportLoginResult) result.getData();
            if (!data.isStatus()) {
                String message = data.getMes();
                if (message == null) {
                    message = data.getErrorMsg();
                }
                ToastUtil.showLong(getContext(), message);
            } else {
                // The account is stored only after a successful login, so a failed attempt never
                // replaces the remembered account.
                String account = accountInput.getText().toString().trim();
                if (!StringUtils.isEmpty(account)) {
                    PrefsUtils.put(getActivity(), USER_ACCOUNT_KEY, account);
                }
                int type = data.getType();
                // The type field decides what happens next. Type 1 passes the returned URL to the
                // account service, and the outcome arrives later through unitLoginListener. Types
                // 2 and 3 open a web viewer or the unit-binding dialog and close this activity.
                // Any other type does nothing.
                if (type == 1) {
                    // If the service has not connected yet, the type 1 branch does nothing and the
                    // overlay stays hidden.
                    if (accountService != null) {
                        accountService.loginByUrl(getActivity(), data.getUrl(), 0);
                    }
                } else if (type == 2) {
                    WebViewerParams params = new WebViewerParams();
                    params.setUrl(data.getWebUrl());
                    params.setUseClientTool(1);
                    Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
                    intent.putExtra("webViewerParams", params);
                    startActivity(intent);
                    getActivity().finish();
                } else if (type == 3) {
                    Bundle args = new Bundle();
                    args.putInt("accountType", 0);
                    args.putString("ignoreUrl", data.getIgnoreUrl());
                    args.putString("bindUrl", data.getBindUrl());
                    Intent intent = new Intent(getActivity(), BinderUnitDialogActivity.class);
                    intent.putExtra("args", args);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        }
    }

    private void handleCodeResult(Result result, String phone) {
        // The server's message is shown whether the request succeeded or not.
        ToastUtil.showLong(getContext(), result.getMessage());

        if (result.getStatus() != 1) {
            // Clearing the timestamp lets the user request a new code right away after a failure.
            lastCodeSentTime = 0;
            // startCountdown(0) re-enables the button straight away and stops a countdown in
            // progress.
            startCountdown(0);
        }
    }

    /**
     * openFeedback, openSignUp and openFindPassword each open the same web viewer with client
     * tools enabled and differ only in URL and title.
     */
    private void openFeedback() {
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setTitle(getString(R.string.setting_feedback));
        params.setUrl(AppUrls.getFeedbackUrl());
        Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openSignUp() {
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setUrl(AppUrls.getSignUpUrl());
        Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openFindPassword() {
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        // The trimmed account is URL-encoded and appended as the input parameter, so the web page
        // can start from what the user already typed.
        String input = URLEncoder.encode(accountInput.getText().toString().trim());
        params.setUrl(AppUrls.getFindPasswordUrl() + "&input=" + input);
        Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // accountService is set only in onServiceConnected. The binding made in onCreate is
        // released even if the connection never came up.
        if (accountService != null) {
            accountService.removeLoginCallback(unitLoginListener);
        }
        getActivity().unbindService(serviceConnection);
        super.onDestroy();
    }

    /**
     * A new instance is made for each request, holding the multipart form for a login or the
     * account for a code request.
     */
    private class LoginLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        private MultipartEntity entity;
        private String phone;

        LoginLoaderCallbacks() {
        }

        LoginLoaderCallbacks(MultipartEntity entity) {
            this.entity = entity;
        }

        LoginLoaderCallbacks(String phone) {
            this.phone = phone;
        }


        @Override
        public Loader<Result> onCreateLoader(int id, Bundle bundle) {
            // The login loader gets the form as its body, and the code loader gets only the URL
            // from the bundle. An unknown id returns null.
            DataLoader loader = null;
            switch (id) {
                case LOADER_LOGIN:
                    loader = new DataLoader(getContext(), bundle, entity);
                    loader.setOnCompleteListener(loaderCompleteListener);
                    break;
                case LOADER_REQUEST_CODE:
                    loader = new DataLoader(getContext(), bundle);
                    loader.setOnCompleteListener(loaderCompleteListener);
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // The loader is destroyed before its result is handled, so the next initLoader with
            // the same id starts a fresh request and this result is not delivered again.
            getLoaderManager().destroyLoader(loader.getId());
            if (loader.getId() == LOADER_LOGIN) {
                handleLoginResult(result);
            } else if (loader.getId() == LOADER_REQUEST_CODE) {
                handleCodeResult(result, phone);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // isFastClick drops rapid repeat taps, which stops a double tap from sending two
            // logins or two code requests.
            if (CommonUtils.isFastClick()) {
                return;
            }
            int id = v.getId();
            if (id == R.id.tv_left) {
                getActivity().onBackPressed();
            } else if (id == R.id.tv_right) {
                openFeedback();
            } else if (id == R.id.iv_clear_account) {
                accountInput.setText("");
            } else if (id == R.id.tv_request_code) {
                requestAuthCode();
            } else if (id == R.id.tv_find_password) {
                openFindPassword();
            } else if (id == R.id.btn_login) {
                login();
            } else if (id == R.id.tv_sign_up) {
                openSignUp();
            } else if (id == R.id.tv_other_login) {
                ((LoginActivity) getActivity()).showAccountFragment();
            } else if (id == R.id.tv_login_by) {
                WebViewerParams params = new WebViewerParams();
                params.setUseClientTool(1);
                params.setUrl(AppUrls.getOrgLoginUrl());
                params.setTitle(getString(R.string.iv_org));
                Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                startActivity(intent);
            }
        }
    };

    private RadioGroup.OnCheckedChangeListener loginTypeChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            // Clearing the field keeps a password from being sent as a code, or the other way
            // round. The clear also fires the password watcher, which refreshes the mode once
            // before the explicit call.
            passwordInput.setText("");
            refreshLoginMode();
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Registering the callback as soon as the binder arrives means type 1 logins started
            // later report back to this fragment; onDestroy removes it again.
            accountService = (AccountService.AccountBinder) binder;
            accountService.addLoginCallback(unitLoginListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Receives the progress of logins run by the account service. Each method first checks
     * isFinishing, so no UI is touched while the fragment is finishing.
     */
    private LoginCallback unitLoginListener = new LoginCallback() {
        @Override
        public void onLoginStart() {
            if (!isFinishing()) {
                loadingView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoginSuccess(UnitInfo unit, UserInfo user) {
            if (!isFinishing()) {
                loadingView.setVisibility(View.GONE);
                Intent intent = new Intent(getActivity(), MainTabActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                getActivity().startActivity(intent);
            }
        }

        @Override
        public void onLoginFailed(LoginResult result) {
            if (!isFinishing()) {
                loadingView.setVisibility(View.GONE);
                // A null result shows a generic error. Otherwise the result code chooses the
                // handling: -5 goes to the service, 2000 clears the saved user and logs out, and
                // any other code shows the server message and clears the password field.
                if (result == null) {
                    ToastUtil.showToast(getActivity(), getString(R.string.loginerror));
                } else {
                    if (result.getResultCode() == -5) {
                        accountService.handleLoginError(getActivity(), result);
                    } else if (result.getResultCode() == 2000) {
                        UserManager.saveUser(getActivity(), (User) null);
                        LoginManager.getInstance(getActivity()).logout();
                        ToastUtil.showToast(getActivity(), result.getMessage());
                    } else {
                        if (!TextUtils.isEmpty(result.getMessage())) {
                            ToastUtil.showToast(getActivity(), result.getMessage());
                            passwordInput.setText("");
                        } else {
                            // Without a server message, the text comes from the error info when
                            // there is any. It falls back to a fixed string when that is missing
                            // or blank.
                            String message = null;
                            if (result.getErrorInfo() != null) {
                                message = ImageLoader2.resolveMessage(getActivity(), result.getErrorInfo());
                            }
                            if (StringUtils.isBlank(message)) {
                                message = getString(R.string.auto_login_faild);
                            }
                            ToastUtil.showLong(getActivity(), message);
                        }
                    }
                }
            }
        }
    };
}
