package com.umeng.socialize;

/**
 * Stand-in for the Umeng social SDK's settings (com.umeng.socialize:share-core). The stand-in
 * always answers as if authorization were asked for, so the setting is only kept.
 */
public class UMShareConfig {

    boolean needAuthOnGetUserInfo;

    public void isNeedAuthOnGetUserInfo(boolean needAuth) {
        needAuthOnGetUserInfo = needAuth;
    }
}
