package com.hyphenate.chat;

import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Hyphenate IM SDK's group manager: the IM server's groups, in memory. A public
 * group (a course's, made with its course) is joined by its id; the first member to join makes
 * it. A member holds the group's conversation, so the group's messages reach the member.
 */
public class EMGroupManager {

    private final EMClient client;
    private final Map<String, EMGroup> groups = new HashMap<>();

    EMGroupManager(EMClient client) {
        this.client = client;
    }

    /** The logged-in user joins the group. */
    public void joinGroup(String groupId) throws HyphenateException {
        String user = client.getCurrentUser();
        if (user == null) {
            throw new HyphenateException(EMError.USER_NOT_LOGIN, "not logged in");
        }
        synchronized (this) {
            EMGroup group = groups.get(groupId);
            if (group == null) {
                group = new EMGroup(groupId);
                groups.put(groupId, group);
            }
            synchronized (group) {
                if (!group.members.contains(user)) {
                    group.members.add(user);
                }
            }
        }
        client.chatManager().getConversation(groupId, EMConversation.EMConversationType.GroupChat, true);
    }

    /** The group, when the logged-in user is one of its members; else null. */
    public synchronized EMGroup getGroup(String groupId) {
        EMGroup group = groups.get(groupId);
        return group != null && group.getMembers().contains(client.getCurrentUser()) ? group : null;
    }

    public synchronized EMGroup getGroupFromServer(String groupId) throws HyphenateException {
        EMGroup group = groups.get(groupId);
        if (group == null) {
            throw new HyphenateException(EMError.GROUP_INVALID_ID, "no group " + groupId);
        }
        return group;
    }

    public synchronized void changeGroupDescription(String groupId, String description) throws HyphenateException {
        getGroupFromServer(groupId).setDescription(description);
    }
}
