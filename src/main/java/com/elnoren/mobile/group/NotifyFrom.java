package com.elnoren.mobile.group;

/**
 * Where a change of a topic's or note's state was made.
 */
public enum NotifyFrom {
    TOPICBODY
}
