package com.elnoren.mobile.group.branch;

import android.content.Context;

import com.elnoren.mobile.group.Group;

import org.greenrobot.eventbus.EventBus;

/**
 * What the app does with groups it has just made.
 */
public final class GroupHelper {

    private GroupHelper() {
    }

    /** Posts the group the server made to the app's event bus, for the screens that list groups. */
    public static void handleNewGroup(Context context, Group group) {
        if (group != null) {
            EventBus.getDefault().post(group);
        }
    }
}
