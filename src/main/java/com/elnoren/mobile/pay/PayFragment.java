/*
 * Runs a checkout screen for an amount held in hundredths, letting the user pay by WeChat (1),
 * Alipay (2) or wallet balance (3), and carries the payment through to a result. The method last
 * tapped is kept in preferences and restored on attach. Except for category 2, the wallet balance
 * is fetched first and decides which method starts checked. Confirming posts the signed order to
 * the server and hands the returned msg to the WeChat SDK or the Alipay SDK, or finishes at once
 * for wallet payments. Alipay results are verified by the server, PayEvents from the EventBus
 * settle other outcomes, and orders with an id are settled by querying a red-packet status
 * endpoint.
 */
package com.elnoren.mobile.pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.RedPacketPayStatusInfo;
import com.elnoren.mobile.pay.PayResult;
import com.elnoren.mobile.pay.event.PayEvent;
import com.elnoren.mobile.util.PrefsUtils;
import com.fanzhou.AppConfig;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.util.HttpUtils;
import com.fanzhou.util.ImageLoader2;
import com.fanzhou.util.ToastUtil;
import com.fanzhou.task.HttpTask;
import com.fanzhou.task.TaskCallback;
import com.fanzhou.to.TMsg;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class PayFragment extends BaseFragment {

    private Activity activity;
    private IWXAPI wxApi;

    // 1: WeChat, 2: Alipay, 3: wallet balance
    private int payType = 3;
    /**
     * JSON string whose params, chparams, params_sign and chparams_sign fields are copied into the
     * order request; if it does not parse, no request is sent and only the loading view is hidden.
     */
    private String orderInfo;
    /**
     * Amount in hundredths of the shown unit, compared directly with the balance string from the
     * server; 0 makes the order wallet-only.
     */
    private int money;
    /**
     * 2 hides the wallet row and skips the balance load; 3 retitles the screen; any other value
     * loads the balance before showing the form.
     */
    private int category;
    private String orderTitle;
    /**
     * When 1, the WeChat and Alipay rows are greyed and ignore taps, and the wallet is
     * preselected; the value is also sent to the server as prize_sign.
     */
    private int prizeSign;
    private String toUid;
    /**
     * When non-empty, the final outcome comes from queryRedPacketStatus instead of the SDK event
     * or the verify response.
     */
    private String orderId;

    private Button leftButton;
    private TextView titleView;
    private Button rightButton;
    private TextView moneyView;
    private View mainView;
    private LinearLayout walletLayout;
    private CheckBox walletCheckBox;
    private TextView balanceView;
    private View walletMask;
    private LinearLayout wxLayout;
    private CheckBox wxCheckBox;
    private View unusedView;
    private TextView unusedText;
    private CheckBox unusedCheckBox;
    private LinearLayout aliLayout;
    private CheckBox aliCheckBox;
    private Button okButton;
    private View loadingView;
    private TextView loadingText;
    /**
     * One thread, so the balance, order, Alipay and verification tasks run strictly one after
     * another; after onDestroy shuts it down, the isShutdown checks skip every later task start.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Bound to the looper of the thread that builds the fragment; used for the delayed hide of the
     * loading view and the one-second wait before a status query.
     */
    private Handler handler = new Handler();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_pay, null);
        // Views must be bound here because onActivityCreated reads them right after.
        initViews(content);
        return content;
    }

    private void initViews(View content) {
        leftButton = (Button) content.findViewById(R.id.btnLeft);
        titleView = (TextView) content.findViewById(R.id.tvTitle);
        rightButton = (Button) content.findViewById(R.id.btnRight);
        moneyView = (TextView) content.findViewById(R.id.tvMoney);
        mainView = (View) content.findViewById(R.id.vMain);
        walletLayout = (LinearLayout) content.findViewById(R.id.vg_wallet_pay);
        walletCheckBox = (CheckBox) content.findViewById(R.id.cb_wallet_selected);
        balanceView = (TextView) content.findViewById(R.id.tv_balances);
        walletMask = (View) content.findViewById(R.id.vWalletMask);
        wxLayout = (LinearLayout) content.findViewById(R.id.vg_wx_pay);
        wxCheckBox = (CheckBox) wxLayout.findViewById(R.id.cb_wx_selected);
        aliLayout = (LinearLayout) content.findViewById(R.id.vg_ali_pay);
        aliCheckBox = (CheckBox) aliLayout.findViewById(R.id.cb_ali_selected);
        okButton = (Button) content.findViewById(R.id.btnOk);
        loadingView = (View) content.findViewById(R.id.viewLoading);
        loadingText = (TextView) content.findViewById(R.id.tvLoading);

        titleView.setText("支付");
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // activity is assigned in onAttach, which runs before any click can arrive.
                activity.onBackPressed();
            }
        });
        if (AppConfig.wxPayHidden) {
            wxLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
        // Paired with the unregister in onDetach, so PayEvents are received only while the
        // fragment is attached.
        EventBus.getDefault().register(this);
        // Defaults to wallet (3) until the user has tapped a method once.
        payType = (int) PrefsUtils.get(this.activity, "last_pay_type", 3);

        Bundle args = getArguments();
        if (args != null) {
            money = args.getInt("money");
            orderInfo = args.getString("orderInfo");
            category = args.getInt("category");
            orderTitle = args.getString("orderTitle");
            prizeSign = args.getInt("prize_sign");
            toUid = args.getString("toUid");
            orderId = args.getString("id");
        }
        // Must exist before isWxReady or launchWxPay run; it is registered under the configured
        // app id.
        wxApi = WXAPIFactory.createWXAPI(this.activity, null);
        wxApi.registerApp(AppConfig.wxAppId);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // For example money 12345 shows as ¥123.45.
        String fMoney = formatMoney(money);
        moneyView.setText(fMoney);

        // Each row tap clears all three boxes before checking its own, so a tap leaves exactly one
        // checked, and the choice is saved at once.
        walletLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uncheckPayMethods();
                walletCheckBox.setChecked(true);
                savePayType(3);
            }
        });
        wxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prize orders ignore taps on external methods, leaving the wallet as the only
                // choice.
                if (prizeSign != 1) {
                    uncheckPayMethods();
                    wxCheckBox.setChecked(true);
                    savePayType(1);
                }
            }
        });
        aliLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prizeSign != 1) {
                    uncheckPayMethods();
                    aliCheckBox.setChecked(true);
                    savePayType(2);
                }
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay2();
            }
        });

        // The wallet is not offered here, so a remembered wallet choice falls back to WeChat and
        // no balance is requested.
        if (category == 2) {
            walletLayout.setVisibility(View.GONE);
            if (payType == 3) {
                payType = 1;
            }
            checkPayType(payType);
        } else {
            if (prizeSign == 1) {
                int iconColor = 0xFFDDDDDD;
                wxLayout.setBackgroundColor(iconColor);
                aliLayout.setBackgroundColor(iconColor);
                checkPayType(3);
            } else {
                wxLayout.setBackgroundColor(0xFFFFFFFF);
                aliLayout.setBackgroundColor(0xFFFFFFFF);
            }
            // The form stays hidden until the balance callback restores it and picks the checked
            // method.
            loadingView.setVisibility(View.VISIBLE);
            mainView.setVisibility(View.GONE);
            okButton.setVisibility(View.GONE);
            loadBalance();
        }
        if (category == 3) {//红包
            titleView.setText("发红包");
        } else if (!TextUtils.isEmpty(orderTitle)) {
            titleView.setText(orderTitle);
        }

        // A zero amount hides both external rows and checks the wallet.
        if (money == 0) {
            wxLayout.setVisibility(View.GONE);
            aliLayout.setVisibility(View.GONE);
            checkPayType(3);
        }
    }

    /**
     * Writes the key that onAttach reads to restore the last method.
     */
    private void savePayType(int type) {
        PrefsUtils.put(activity, "last_pay_type", type);
    }

    /**
     * Divides by 100 and uses grouping and up to two decimals, e.g. 12345678 gives ¥123,456.78 and
     * 500 gives ¥5.
     */
    public String formatMoney(int money) {
        DecimalFormat fmt = new DecimalFormat("¥,###.##");
        String s = fmt.format(money / 100.0);
        return s;
    }

    private void uncheckPayMethods() {
        walletCheckBox.setChecked(false);
        wxCheckBox.setChecked(false);
        aliCheckBox.setChecked(false);
    }

    /**
     * Fetches the wallet balance; the callback reveals the form, shows the balance and decides
     * whether the wallet can be chosen.
     */
    private void loadBalance() {
        String url = ApiUrls.getBalanceUrl(activity);
        HttpTask<String> t = new HttpTask<>(activity, url, String.class, new TaskCallback() {
            public void onPostExecute(Object arg0) {
                // When ImageLoader2.isFinishing reports the host as finishing, the result is
                // dropped.
                if (!ImageLoader2.isFinishing(getActivity())) {
                    TMsg msg = (TMsg) arg0;
                    loadingView.setVisibility(View.GONE);
                    mainView.setVisibility(View.VISIBLE);
                    okButton.setVisibility(View.VISIBLE);
                    int b = 0;
                    boolean isBalanceEnough = false;
                    // The balance arrives as a string in the same unit as money, e.g. 5000 against
                    // money 4999 is enough; a failed request or non-numeric value leaves b at 0
                    // and the wallet disabled.
                    if (msg.getResult() == 1) {
                        String s = (String) msg.getMsg();
                        try {
                            b = Integer.parseInt(s);
                            isBalanceEnough = b >= money;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    String s = String.format("当前余额：%s元", formatMoney(b));
                    balanceView.setText(s);
                    // A too-low balance masks the wallet row and moves a wallet preference to
                    // WeChat.
                    if (!isBalanceEnough) {
                        walletLayout.setClickable(false);
                        walletMask.setVisibility(View.VISIBLE);
                        if (payType == 3) {
                            payType = 1;
                        }
                        checkPayType(payType);
                    } else {
                        // With enough balance, zero amounts and prize orders force the wallet.
                        if (money == 0 || prizeSign == 1) {
                            checkPayType(3);
                        } else {
                            checkPayType(payType);
                        }
                    }
                }
            }
        });
        // Once the fragment is destroyed the task is never started.
        if (!executor.isShutdown()) {
            t.executeOnExecutor(executor);
        }
    }

    /**
     * Checks one box without clearing the others; any value other than 1 or 2 checks the wallet.
     */
    private void checkPayType(int type) {
        if (type == 1) {
            wxCheckBox.setChecked(true);
        } else if (type == 2) {
            aliCheckBox.setChecked(true);
        } else {
            walletCheckBox.setChecked(true);
        }
    }

    /**
     * Resolves the checked method in the order Alipay, then wallet, else WeChat; the wallet path
     * asks for confirmation, and only its OK button starts a type-3 request.
     */
    public void pay2() {
        if (!walletCheckBox.isChecked() && !wxCheckBox.isChecked() && !aliCheckBox.isChecked()) {
            ToastUtil.showToast(activity, "请选中支付方式");
        } else {
            // Stays 1 when neither Alipay nor wallet is checked, which means WeChat.
            int type = 1;
            if (aliCheckBox.isChecked()) {
                type = 2;
            } else if (walletCheckBox.isChecked()) {
                new ConfirmDialog(activity)
                        .setMessage("您确定要使用钱包进行支付吗？")
                        .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPayment(3);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                return;
            }
            requestPayment(type);
        }
    }

    /**
     * Posts the order for the given type on the executor, then in onPostExecute dispatches the
     * server's msg object to the matching SDK or to the success path.
     */
    public void requestPayment(final int type) {
        // A missing or outdated WeChat client only produces a toast, before any loading view or
        // request.
        if (type == 1 && !isWxReady()) {
            return;
        }
        loadingText.setText("请稍等...");
        loadingView.setVisibility(View.VISIBLE);
        AsyncTask<Void, Void, String> t = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void[] params) {
                return buildRequest(params);
            }

            @Override
            protected void onPostExecute(String s) {
                handleResult(s);
            }

            protected String buildRequest(Void... params) {
                String url = ApiUrls.getPayOrderUrl();
                if (TextUtils.isEmpty(url)) {
                    return null;
                }
                String jsonString = null;
                try {
                    // A new uuid is made on each call, so a repeated tap sends a different one.
                    String uuid = UUID.randomUUID().toString();
                    JSONObject jsonObject = new JSONObject(orderInfo);
                    // Keys and values are paired by position; versionType is always 1.
                    ArrayList nvps = ApiUrls.buildParams(
                            new String[]{"versionType", "type", "params", "chparams", "params_sign", "chparams_sign", "uuid", "prize_sign", "toUid"},
                            new String[]{"1", type + "", jsonObject.optString("params"), jsonObject.optString("chparams"), jsonObject.optString("params_sign"), jsonObject.optString("chparams_sign"), uuid, prizeSign + "", toUid}
                    );
                    // Stays null on any exception, including an unparseable orderInfo.
                    jsonString = HttpUtils.post(url, nvps);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return jsonString;
            }

            protected void handleResult(String s) {
                if (!ImageLoader2.isFinishing(getActivity())) {
                    // Scheduled before the checks below, so the loading view is hidden 1.5 s later
                    // even on the early returns.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.setVisibility(View.GONE);
                        }
                    }, 1500);
                    // An empty response (no URL, failed post) ends silently.
                    if (TextUtils.isEmpty(s)) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        int result = jsonObject.optInt("result");
                        // Any result other than 1 shows the server's errorMsg, or the default
                        // failure text when it is empty.
                        if (result != 1) {
                            String s1 = jsonObject.optString("errorMsg");
                            showResult(false, s1);
                            return;
                        }
                        JSONObject msg = jsonObject.optJSONObject("msg");
                        // A response without a msg object ends without a dialog.
                        if (msg != null) {
                            if (type == 1) {
                                launchWxPay(msg);
                            } else if (type == 2) {
                                // Alipay needs the msg fields as a string map, read by
                                // launchAliPay under key sa.
                                Type typeOfT = new TypeToken<HashMap<String, String>>() {
                                }.getType();
                                Map<String, String> map = (Map<String, String>) JsonHelper.getInstance().fromJson(msg.toString(), typeOfT);
                                launchAliPay(map);
                            } else if (type == 3) {
                                // Wallet payments are complete once the server accepts the order.
                                showResult(true, null);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any parsing or launch exception ends in the generic failure dialog.
                        showResult(false, null);
                    }
                }
            }
        };
        if (!executor.isShutdown()) {
            t.executeOnExecutor(executor);
        }
    }

    /**
     * Shows a toast naming the problem and returns false when the client is missing or its API is
     * unsupported.
     */
    public boolean isWxReady() {
        boolean isInstalled = wxApi.isWXAppInstalled();
        if (!isInstalled) {
            ToastUtil.showToast(activity, "您还未安装微信");
            return false;
        }
        boolean isSupported = wxApi.isWXAppSupportAPI();
        if (!isSupported) {
            ToastUtil.showToast(activity, "微信版本过低，请升级微信客户端");
            return false;
        }
        return true;
    }

    /**
     * Copies the server-signed fields into a PayReq; a missing key throws JSONException before
     * sendReq, so nothing is sent.
     */
    public void launchWxPay(JSONObject msg) {
        try {
            PayReq r = new PayReq();
            r.appId = msg.getString("appid");
            r.partnerId = msg.getString("partnerid");
            r.prepayId = msg.getString("prepayid");
            r.nonceStr = msg.getString("noncestr");
            r.timeStamp = msg.getString("timestamp");
            r.packageValue = msg.getString("package");
            r.sign = msg.getString("sign");
            r.extData = "app data";
            wxApi.sendReq(r);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the Alipay PayTask on the executor, because its pay call returns only when the flow
     * ends, then reads the status on the main thread.
     */
    public void launchAliPay(final Map<String, String> params) {
        AsyncTask<Void, Void, String> t = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void[] params2) {
                return payInBackground(params2);
            }

            @Override
            protected void onPostExecute(String s) {
                handleResult(s);
            }

            protected String payInBackground(Void... params2) {
                // The order string the SDK needs is carried under key sa in the server's msg.
                String orderInfo = params.get("sa");
                PayTask alipay = new PayTask(activity);
                String result = alipay.pay(orderInfo, true);
                return result;
            }

            protected void handleResult(String result) {
                PayResult payResult = new PayResult(result);
                String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                String resultStatus = payResult.getResultStatus();
                // Status 9000 sends resultInfo to the server for verification; 8000 only shows a
                // toast and leaves the screen open; any other status shows the failure dialog.
                if (TextUtils.equals(resultStatus, "9000")) {
                    verifyPayResult(resultInfo);
                } else {
                    // "8000"代表支付结果还在等待确认
                    if (TextUtils.equals(resultStatus, "8000")) {
                        ToastUtil.showToast(activity, "支付结果确认中");
                    } else {
                        showResult(false, null);
                    }
                }
            }
        };
        if (!executor.isShutdown()) {
            t.executeOnExecutor(executor);
        }
    }

    /**
     * Sends the raw Alipay result string to the server; success finishes the screen, failure
     * without orderId shows the server's error, and failure with an orderId waits one second and
     * then asks the red-packet status.
     */
    private void verifyPayResult(String result) {
        String url = ApiUrls.getVerifyPayUrl();
        ArrayList params = ApiUrls.buildParams(new String[]{"resultString"}, new String[]{result});
        loadingText.setText("正在验证支付结果...");
        loadingView.setVisibility(View.VISIBLE);
        HttpTask<String> t_2 = new HttpTask<>(activity, url, params, String.class, new TaskCallback() {
            @Override
            public void onPostExecute(Object arg0) {
                if (!ImageLoader2.isFinishing(getActivity())) {
                    loadingView.setVisibility(View.GONE);
                    TMsg msg = (TMsg) arg0;
                    if (msg.getResult() == 1) {
                        showResult(true, null);
                    } else if (TextUtils.isEmpty(orderId)) {
                        String error = msg.getErrorMsg();
                        showResult(false, error);
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                queryRedPacketStatus();
                            }
                        }, 1000);
                    }
                }
            }
        });
        if (!executor.isShutdown()) {
            t_2.executeOnExecutor(executor);
        }
    }

    /**
     * One status query with no retry: payStatus 1 counts as success, any other value or a failed
     * request as failure.
     */
    private void queryRedPacketStatus() {
        String url = ApiUrls.getRedPacketStatusUrl(orderId);
        HttpTask<RedPacketPayStatusInfo> task = new HttpTask<>(activity, url, RedPacketPayStatusInfo.class, new TaskCallback() {
            @Override
            public void onPostExecute(Object arg0) {
                TMsg msg = (TMsg) arg0;
                if (msg.getResult() == 1) {
                    RedPacketPayStatusInfo info = (RedPacketPayStatusInfo) msg.getMsg();
                    if (info.getPayStatus() == 1) {
                        showResult(true, null);
                    } else {
                        showResult(false, null);
                    }
                } else {
                    String error = msg.getErrorMsg();
                    showResult(false, error);
                }
            }
        });
        if (!executor.isShutdown()) {
            task.executeOnExecutor(executor);
        }
    }

    /**
     * Without an orderId the event's own success flag decides; with one, the outcome is read from
     * the red-packet status a second later.
     */
    @Subscribe
    public void onPayResult(PayEvent event) {
        if (TextUtils.isEmpty(orderId)) {
            showResult(event.isSuccess(), null);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    queryRedPacketStatus();
                }
            }, 1000);
        }
    }

    /**
     * Success shows a toast, returns RESULT_OK and finishes the host; failure shows a dialog with
     * errorMsg or a default text, whose button only dismisses it.
     */
    private void showResult(boolean isSuccess, String errorMsg) {
        if (ImageLoader2.isFinishing(activity)) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(activity);
        if (isSuccess) {
            ToastUtil.showToast(activity, "支付成功！");
            activity.setResult(Activity.RESULT_OK, null);
            activity.finish();
            return;
        } else {
            dialog.setMessage(TextUtils.isEmpty(errorMsg) ? "支付失败！" : errorMsg)
                    .setPositiveButton(R.string.i_know, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        }
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts a running task and makes every later isShutdown check skip its
        // task.
        executor.shutdownNow();
    }
}
