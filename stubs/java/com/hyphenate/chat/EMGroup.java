package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Hyphenate IM SDK's group (the SDK is not served by any registry): its id,
 * description and members, as the in-memory IM server (EMGroupManager) keeps them.
 */
public class EMGroup {

    private final String groupId;
    private String description = "";
    final List<String> members = new ArrayList<>();

    EMGroup(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getDescription() {
        return description;
    }

    void setDescription(String description) {
        this.description = description;
    }

    public synchronized List<String> getMembers() {
        return new ArrayList<>(members);
    }
}
