package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat open SDK's pay answer (billing SDK, not served here): which order it
 * answers and the app's data sent with it.
 */
public class PayResp extends BaseResp {

    public String prepayId;
    public String extData;
}
