package com.elnoren.mobile.live.event;

/**
 * Posted on the EventBus when a player takes the screen or is tapped: open panels (the chat's
 * emoji panel) close.
 */
public class ClosePanelEvent {
}
