package com.elnoren.mobile.common;

/**
 * Extra keys and values shared by the screens that open the note editor and chats.
 */
public final class ChatExtraKeys {

    /** What the note editor is opened for. */
    public static final String EXTRA_TYPE = "type";

    /** A reading note written from a page; its drafts are kept under this type. */
    public static final int TYPE_READ_NOTE = 5;

    private ChatExtraKeys() {
    }
}
