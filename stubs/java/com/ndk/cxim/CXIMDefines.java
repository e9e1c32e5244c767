// Stand-in for the CXIM native IM SDK (com.ndk.cxim): the constants the app names.
package com.ndk.cxim;

public class CXIMDefines {
    public enum CXMessagetype { MT_Chat }

    public enum CXIMConversationType { CT_CHATROOM }
}
