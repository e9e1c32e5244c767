package com.tencent.mm.opensdk.modelbase;

/**
 * Stand-in for the WeChat open SDK's request base (com.tencent.mm.opensdk), a billing SDK not
 * served here: what the app asks WeChat to do.
 */
public abstract class BaseReq {
}
