package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

/**
 * Stand-in for Alipay's payment SDK (com.alipay.sdk), a billing SDK not served here. It pays
 * nothing: pay answers at once, as Alipay does when the user leaves the payment, with result
 * status 6001 (unpaid). Only a test may set userPays, so that an order string is answered with
 * status 9000 and a result that carries the order string back for the server to verify.
 */
public class PayTask {

    /** False: Alipay answers unpaid. Set by tests alone (by reflection). */
    private static boolean userPays = false;

    public PayTask(Activity activity) {
    }

    /** Blocks until the payment ends; the answer is "resultStatus={..};memo={..};result={..}". */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (!userPays) {
            return "resultStatus={6001};memo={用户取消};result={}";
        }
        if (TextUtils.isEmpty(orderInfo)) {
            return "resultStatus={4000};memo={订单信息错误};result={}";
        }
        return "resultStatus={9000};memo={};result={" + orderInfo + "&success=true}";
    }
}
