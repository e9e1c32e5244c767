package com.elnoren.mobile.group.branch;

import android.content.Context;

import com.elnoren.fanya.aphone.WebLauncher;
import com.elnoren.fanya.common.api.AppUrls;

/**
 * Opens a group (a course group or the customer-service group) by its ids.
 */
public final class GroupBranchLauncher {

    private GroupBranchLauncher() {
    }

    /** Opens the group's page; title may be null. */
    public static void openGroup(Context context, String groupId, String bbsid, String title) {
        WebLauncher.getInstance().open(context, title == null ? "" : title, 2, AppUrls.getGroupUrl(groupId, bbsid));
    }
}
