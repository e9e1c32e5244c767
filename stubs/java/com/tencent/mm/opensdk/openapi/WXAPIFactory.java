package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the WeChat open SDK's factory (billing SDK, not served here). It pays nothing:
 * whether WeChat is installed is asked of the device's PackageManager, and a pay request is
 * answered, as WeChat answers, by starting the app's &lt;package&gt;.wxapi.WXPayEntryActivity with
 * the outcome, which is "cancelled by the user" (unpaid). Only a test may set userPays, so that
 * a complete request is answered as paid. As WeChat's SDK checks that an answer comes from WeChat,
 * handleIntent takes only an answer this stand-in started for a request, once; any other start of
 * the entry screen is no answer.
 */
public final class WXAPIFactory {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String EXTRA_ERR_CODE = "wxapi_err_code";
    private static final String EXTRA_PREPAY_ID = "wxapi_prepay_id";
    private static final String EXTRA_EXT_DATA = "wxapi_ext_data";
    private static final String EXTRA_ANSWER = "wxapi_answer";

    /** The answers started for requests and not yet handled. */
    private static final Set<String> pendingAnswers = Collections.synchronizedSet(new HashSet<String>());

    /** False: WeChat answers unpaid. Set by tests alone (by reflection). */
    private static boolean userPays = false;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return id != null;
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return isWXAppInstalled();
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof PayReq) || !isWXAppInstalled()) {
                    return false;
                }
                PayReq pay = (PayReq) req;
                int errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
                if (userPays) {
                    boolean complete = !TextUtils.isEmpty(pay.partnerId) && !TextUtils.isEmpty(pay.prepayId)
                            && !TextUtils.isEmpty(pay.sign);
                    errCode = complete ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_COMM;
                }
                String app = context.getPackageName();
                String answer = UUID.randomUUID().toString();
                pendingAnswers.add(answer);
                context.startActivity(new Intent().setClassName(app, app + ".wxapi.WXPayEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(EXTRA_ERR_CODE, errCode)
                        .putExtra(EXTRA_PREPAY_ID, pay.prepayId)
                        .putExtra(EXTRA_EXT_DATA, pay.extData)
                        .putExtra(EXTRA_ANSWER, answer));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !pendingAnswers.remove(intent.getStringExtra(EXTRA_ANSWER))) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
                resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
                resp.extData = intent.getStringExtra(EXTRA_EXT_DATA);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
