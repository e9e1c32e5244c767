package com.hyphenate.chat;

/**
 * Stand-in for the Hyphenate IM SDK: a command, delivered to listeners and never stored.
 */
public class EMCmdMessageBody extends EMMessageBody {

    private final String action;

    public EMCmdMessageBody(String action) {
        this.action = action;
    }

    public String action() {
        return action;
    }
}
