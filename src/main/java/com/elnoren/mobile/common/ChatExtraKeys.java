package com.elnoren.mobile.common;

/**
 * Extra keys and values shared by the screens that open the note editor, note lists and chats.
 */
public final class ChatExtraKeys {

    /** What the note editor is opened for. */
    public static final String EXTRA_TYPE = "type";

    /** A reading note written from a page; its drafts are kept under this type. */
    public static final int TYPE_READ_NOTE = 5;

    /** Where a screen was opened from, e.g. how a note list is chosen from (TYPE_NOTE_ONLY, ...). */
    public static final String EXTRA_FROM = "from";

    /** A note list chosen from for notes alone: only notes count toward the limit. */
    public static final int TYPE_NOTE_ONLY = 1;

    /** A note list opened to switch notebooks: going back to the root opens a fresh root list. */
    public static final int TYPE_SWITCH_NOTEBOOK = 2;

    /** What a chat screen is for (an int, CHAT_TYPE_...). */
    public static final String EXTRA_CHAT_TYPE = "chatType";

    /** A course's group chat. */
    public static final int CHAT_TYPE_GROUP_COURSE = 1;

    /** A course page opened from a course chat. */
    public static final int CHAT_TYPE_COURSE = 2;

    /** A course's live opened from a course chat. */
    public static final int CHAT_TYPE_COURSE_LIVE = 3;

    private ChatExtraKeys() {
    }
}
