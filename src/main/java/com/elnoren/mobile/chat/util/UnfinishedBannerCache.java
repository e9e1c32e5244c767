package com.elnoren.mobile.chat.util;

import java.util.HashSet;
import java.util.Set;

/** The chats whose banner of unviewed activities the user closed, while the app runs. */
public final class UnfinishedBannerCache {

    public static final Set<String> closedChatIds = new HashSet<String>();

    private UnfinishedBannerCache() {
    }
}
