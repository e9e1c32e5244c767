package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.database.ConversationFolderDao;

/**
 * The user's conversation folders as this device keeps them (the folder store): what the server
 * answered for a created or edited folder is saved here, and names are checked against it.
 */
public class ConversationFolderManager {

    private static ConversationFolderManager instance;
    private final ConversationFolderDao folderDao;

    public static synchronized ConversationFolderManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConversationFolderManager(context.getApplicationContext());
        }
        return instance;
    }

    private ConversationFolderManager(Context context) {
        folderDao = ConversationFolderDao.getInstance(context);
    }

    /** Whether a folder of this name already stands in the parent folder (none: the top level). */
    public boolean isFolderExist(String parentId, String name) {
        String parent = parentId == null ? "" : parentId;
        for (ConversationFolder folder : folderDao.getAll()) {
            String pid = folder.getPid() == null ? "" : folder.getPid();
            if (TextUtils.equals(folder.getName(), name) && pid.equals(parent)) {
                return true;
            }
        }
        return false;
    }

    /** Stores the folder, replacing the stored one of the same id. */
    public boolean saveFolder(ConversationFolder folder) {
        return folder != null && folderDao.save(folder);
    }
}
