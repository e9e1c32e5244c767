package com.elnoren.mobile.chat;

import com.elnoren.mobile.live.LiveParams;

/**
 * An unviewed live of a course: the live's params, with its viewer's name and the host's name
 * and picture, handed on to the live viewer as they are.
 */
public class NoFinishLiveInfo extends LiveParams {
}
