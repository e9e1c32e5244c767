package com.elnoren.mobile;

import java.lang.reflect.Field;

/**
 * Test support: drops the app's process-wide singletons, so that each test starts from a fresh
 * app as a new process would.
 */
public final class Singletons {

    private Singletons() {
    }

    /** Sets each named static field of the class to null (a long to 0). */
    public static void reset(Class<?> owner, String... fields) {
        try {
            for (String name : fields) {
                Field field = owner.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, field.getType() == long.class ? (Object) 0L : null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Drops the logged-in user's keeper and the app's databases. */
    public static void resetApp() {
        reset(com.elnoren.mobile.login.LoginManager.class, "instance");
        reset(com.elnoren.mobile.db.DatabaseManager.class, "db");
        reset(com.elnoren.mobile.dao.BaseUserDao.class, "conversationDb");
        try {
            reset(Class.forName("com.elnoren.mobile.note.dao.NoteBaseDao"), "noteDb");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        reset(com.elnoren.mobile.note.dao.NoteBookDao.class, "instance");
        reset(com.elnoren.mobile.note.dao.NoteDraftDao.class, "instance");
        reset(com.elnoren.mobile.note.dao.FileRelationDao.class, "instance");
        reset(com.elnoren.mobile.note.dao.NoteManager.class, "instance");
        reset(com.elnoren.mobile.note.dao.NoteBookManager.class, "instance");
        reset(com.elnoren.mobile.note.cloud.NoteCache.class, "instance");
        reset(com.elnoren.mobile.note.SyncManager.class, "instance");
        reset(com.android.common.utils.CommonUtils.class, "lastClickTime");
        reset(com.elnoren.mobile.account.LoginFragment.class, "lastCodeSentTime");
        reset(com.elnoren.mobile.rights.RightsManager.class, "instance");
        reset(com.elnoren.mobile.resource.db.ResourceDao.class, "instance");
        reset(com.elnoren.mobile.resource.ResourceManager2.class, "instance");
        reset(com.elnoren.mobile.resource.ResourceActionManager.class, "instance");
        // the IM client and its in-memory store, set up again as the Application does at start
        reset(com.hyphenate.chat.EMClient.class, "instance");
        reset(com.elnoren.mobile.chat.manager.VoiceRecordManager.class, "instance");
        com.hyphenate.chat.EMClient.getInstance().init(org.robolectric.RuntimeEnvironment.getApplication(),
                new com.hyphenate.chat.EMOptions());
        reset(org.greenrobot.eventbus.EventBus.class, "defaultInstance");
        reset(com.elnoren.mobile.contacts.ContactGroupManager.class, "instance", "cachedGroups");
        reset(com.elnoren.mobile.contacts.db.ContactDatabase.class, "db");
        reset(com.elnoren.mobile.contacts.db.RemarkManager.class, "instance");
        reset(com.elnoren.mobile.chat.manager.ChatManager2.class, "instance");
        reset(com.elnoren.mobile.contacts.manager.ContactInfoManager.class, "instance");
        // the CXIM stand-in's chat rooms start empty, as its server would for a new run
        try {
            for (String name : new String[]{"ROOM_MESSAGES", "ROOM_MEMBERS"}) {
                Field field = com.ndk.cxim.CXIMClient.class.getDeclaredField(name);
                field.setAccessible(true);
                ((java.util.Map<?, ?>) field.get(null)).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        reset(com.elnoren.mobile.chat.database.ConversationFolderDao.class, "instance");
        reset(com.elnoren.mobile.chat.manager.ConversationFolderManager.class, "instance");
        reset(com.elnoren.mobile.sign.location.LocationHelper.class, "instance");
    }
}
