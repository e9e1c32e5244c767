package com.elnoren.mobile.pay;

import android.text.TextUtils;

/**
 * What Alipay's PayTask.pay answers, "resultStatus={9000};memo={..};result={..}", read into its
 * parts: the status ("9000" paid, "8000" being confirmed, else not paid) and the result that the
 * server verifies.
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split("\\};")) {
            int open = part.indexOf("={");
            if (open < 0) {
                continue;
            }
            String key = part.substring(0, open);
            String value = part.substring(open + 2);
            if (value.endsWith("}")) {
                value = value.substring(0, value.length() - 1);
            }
            if (key.equals("resultStatus")) {
                resultStatus = value;
            } else if (key.equals("result")) {
                result = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
