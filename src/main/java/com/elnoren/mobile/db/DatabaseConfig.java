/*
 * Static configuration for the app's SQLite database files: their names, the schema version, and
 * for each database an array of table-definition classes. DatabaseManager takes allTables as its
 * default table set. Its helper instantiates each listed class reflectively as a TableDefinition,
 * so each class needs an accessible no-argument constructor. Array order is the order in which
 * tables are created or upgraded. Raising DB_VERSION makes the helper's upgrade pass run on
 * existing files.
 */
package com.elnoren.mobile.db;

import com.elnoren.mobile.chat.database.ChatGroupHelpTable;
import com.elnoren.mobile.chat.database.ConversationFolderTable;
import com.elnoren.mobile.chat.database.ConversationItemTable;
import com.elnoren.mobile.course.data.db.CourseTable;
import com.elnoren.mobile.contacts.db.ContactExtraTable;
import com.elnoren.mobile.contacts.db.ContactGroupTable;
import com.elnoren.mobile.contacts.db.ContactMemberTable;
import com.elnoren.mobile.contacts.db.ContactTable;
import com.elnoren.mobile.group.dao.GroupMemberTable;
import com.elnoren.mobile.group.dao.GroupTable;
import com.elnoren.mobile.note.db.NoteAttachTable;
import com.elnoren.mobile.note.db.NoteDraftTable;
import com.elnoren.mobile.note.db.NoteFolderTable;
import com.elnoren.mobile.note.db.NoteReminderTable;
import com.elnoren.mobile.note.db.NoteShareTable;
import com.elnoren.mobile.note.db.NoteStatTable;
import com.elnoren.mobile.note.db.NoteSyncTable;
import com.elnoren.mobile.note.db.NoteTable;
import com.elnoren.mobile.note.db.NoteTagTable;
import com.elnoren.mobile.resource.db.HomeResourceTable;
import com.elnoren.mobile.resource.db.ResourceColumns;
import com.elnoren.mobile.resource.db.ResourceFolderTable;
import com.elnoren.mobile.resource.db.ResourceLogTable;
import com.elnoren.mobile.resource.db.ResourceMetaTable;
import com.elnoren.mobile.resource.db.ResourceRecordTable;
import com.elnoren.mobile.resource.db.ResourceShareTable;
import com.elnoren.mobile.resource.flower.db.FlowerTable;
import com.elnoren.mobile.search.db.SearchTable;
import com.elnoren.mobile.unit.db.UnitTable;
import com.elnoren.mobile.user.db.UserTable;

/**
 * The arrays hold Class objects, not instances: a fresh definition is built each time the helper
 * creates or upgrades. Some classes appear in more than one array. NoteTable, NoteFolderTable,
 * NoteTagTable, ContactTable, ContactGroupTable and ChatGroupHelpTable sit in allTables and also
 * in the array for their own database, so the same definition can produce a table in more than one
 * file. Lowering DB_VERSION below a file's stored version runs the helper's downgrade path, which
 * repeats the upgrade pass.
 */
public class DatabaseConfig {

    //主数据库的所有表类型
    public static Class[] allTables = new Class[]{

            UserTable.class,
            UnitTable.class,

            CourseTable.class,

            //搜索历史
            SearchTable.class,

            //联系人
            ContactTable.class,
            ContactGroupTable.class,

            NoteTable.class,
            NoteFolderTable.class,
            NoteTagTable.class,

            //资源
            ResourceColumns.class,
            ResourceFolderTable.class,
            HomeResourceTable.class,

            //花朵
            FlowerTable.class,

            GroupTable.class,
            GroupMemberTable.class,

            //资源分享表
            ResourceShareTable.class,
            //群帮助
            ChatGroupHelpTable.class,

            //日志
            ResourceLogTable.class,

            //元数据相关
            ResourceMetaTable.class,
            ResourceRecordTable.class

    };

    /**
     * 数据库版本号
     */
    public static final int DB_VERSION = 88;

    /**
     * 数据库名称
     */
    public static final String defaultDbName = "elnoren.db";
    /**
     * 联系人数据库名称
     */
    public static final String contactDbName = "elnoren_contact.db";
    /**
     * 笔记数据库名称
     */
    public static final String noteDbName = "elnoren_note.db";
    /**
     * 聊天数据库名称
     */
    public static final String chatDbName = "elnoren_chat.db";
    /**
     * 最近联系人数据库名称
     */
    public static final String conversationDbName = "elnoren_conversation.db";
    /**
     * 文件数据库名称
     */
    public static final String fileDbName = "elnoren_file.db";

    /**
     * 日志数据库名称
     */
    public static final String logDbName = "elnoren_log.db";

    //聊天数据库的表
    public static Class[] chatTables = new Class[]{
            ChatGroupHelpTable.class
    };

    //最近联系人数据库的表
    public static Class[] conversationTables = new Class[]{
            ConversationFolderTable.class,
            ConversationItemTable.class
    };

    //笔记数据库的表
    public static Class[] noteTables = new Class[]{
            NoteTable.class,
            NoteFolderTable.class,
            NoteTagTable.class,
            NoteAttachTable.class,
            NoteReminderTable.class,
            NoteShareTable.class,
            NoteDraftTable.class
    };
    /**
     * A separate one-table array, so code that uses only noteTables does not create NoteSyncTable.
     */
    public static Class[] noteExtraTables = new Class[]{
            NoteSyncTable.class
    };
    /**
     * Likewise separate: NoteStatTable is created only by code that uses this array.
     */
    public static Class[] noteMiscTables = new Class[]{
            NoteStatTable.class
    };

    //联系人数据库的表
    public static Class[] contactTables = new Class[]{
            ContactTable.class,
            ContactGroupTable.class,
            ContactExtraTable.class,
            ContactMemberTable.class
    };
}
