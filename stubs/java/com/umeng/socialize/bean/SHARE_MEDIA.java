package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social SDK's platform enum (com.umeng.socialize:share-core): only the
 * platforms the app names.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ
}
