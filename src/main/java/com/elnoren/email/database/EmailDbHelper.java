/*
 * Opens the app's SQLite mail database through one shared helper and defines its seven tables:
 * accounts, server settings, folders, messages, attachments, a queue of failed operations and
 * account bindings. onCreate builds every table with CREATE TABLE IF NOT EXISTS, and onUpgrade
 * reruns or extends that work in steps keyed on the old schema version. Callers are expected to go
 * through getInstance. closeDatabase closes the shared connection and clears the instance, so the
 * next getInstance builds a new helper.
 */
package com.elnoren.email.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.elnoren.email.interfaces.EmailConstants;
import com.elnoren.email.utils.LogUtils;

/**
 * The table name fields are spliced directly into the SQL strings, and every one except
 * accountBindTable is a mutable static, so changing one before the schema is built changes which
 * table gets created and queried.
 */
public class EmailDbHelper extends SQLiteOpenHelper implements EmailConstants {
    private static final String logTag = "EmailDBHelper.class";

    /**
     * Shared by getInstance and cleared by closeDatabase; the public constructor can still create
     * helpers outside it.
     */
    private static EmailDbHelper instance;
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion, so
     * each new schema step needs its own version guard there.
     */
    private static final int databaseVersion = 3;
    private static String databaseFileName = "elnoren_mail.db";

    /** 账号信息  */
    public static String accountTable = "AccountTable";
    /** 文件夹信息  */
    public static String folderTable = "FolderTable";
    /** 邮件信息  */
    public static String mailTable = "MailTable";
    /** 服务配置信息  */
    public static String serverTable = "ServerTable";
    /** 附件信息  */
    public static String attachmentTable = "AttachmentTable";

    /**失败队列表**/
    public static String failQueueTable = "FailQueueTable";

    /** 绑定信息  */
    public static final String accountBindTable = "AccountBindTable";

    public EmailDbHelper(Context context) {
        super(context, databaseFileName, null, databaseVersion);
    }

    /**
     * Synchronized so concurrent first calls cannot create two helpers; the application context is
     * kept so the helper does not hold on to a short-lived context such as an Activity.
     */
    public static synchronized EmailDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new EmailDbHelper(context.getApplicationContext());
        }
        return instance;
    }
    /**
     * Runs when the database file has no schema yet, and is also called from onUpgrade for
     * databases older than version 2. That is why every statement uses IF NOT EXISTS: tables that
     * already exist are left untouched, old columns included.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建账号信息表
        db.execSQL("CREATE TABLE IF NOT EXISTS " + accountTable + " (uid INTEGER primary key autoincrement, loginName TEXT)");
        //创建服务配置信息表 账号作为这个表的外键存在，唯一对应 ，boolean SSL ;boolean TLS
        db.execSQL("CREATE TABLE IF NOT EXISTS " + serverTable +
                " (loginName  TEXT, " +
                "password TEXT, " +
                "connectionType  INTEGER ," +           // 账号连接类型 (普通 / SSL / TLS)
                "serverName TEXT, " +                   // 服务名
                "port INTEGER, " +                      // 端口
                "authType INTEGER, " +                  // 登录的验证类型(NONE/OAuth2/Encoded/Plain/CRAM-MD5/DIGEST-MD5)
                "authToken TEXT, " +
                "protocol INTEGER, " +                 // 协议类型(IMAP/POP3/SMTP)
                "uid INTEGER, FOREIGN KEY(uid) REFERENCES " + accountTable + "(uid))");

        //创建文件夹信息表
        db.execSQL("CREATE TABLE IF NOT EXISTS " + folderTable + " (\n" +
                "                    folderId INTEGER PRIMARY KEY autoincrement, " +
                "uid INTEGER, \n" +
                "                    folderName TEXT, \n" +
                "                    unReadMailCount INTEGER,\n" +
                "                    type INTEGER, \n" +
                "                    FOREIGN KEY(uid) REFERENCES " + accountTable + "(uid))");

        //创建邮件信息表
        db.execSQL("CREATE TABLE IF NOT EXISTS " + mailTable + " (\n" +
                "mailID INTEGER  PRIMARY KEY autoincrement, \n" +//主键id
                "uid INTEGER, \n" +                              //外键id，对应账号id
                "folderId INTEGER, \n" +                         //外键id，对应文件夹
                "isStar INTEGER, \n" +                           //是否有星
                "isEnvelope INTEGER, \n" +                       //当前版本没有使用
                "subject TEXT, \n" +                             //标题
                "fromAdd TEXT, \n" +                             //发件人，地址或者名字
                "toAdd TEXT, \n" +                               //收件人，地址或者名字(逗号隔开传输)
                "cc TEXT, \n" +                                  //当前版本，无使用
                "bcc TEXT, \n" +                                 //当前版本，无使用
                "body TEXT, \n" +                                // 发件时候的body，全html
                "textBody TEXT, \n" +                            // 当前没用，方便扩展
                "msgId TEXT, \n" +                               //message id,一个邮件的唯一id
                "msgUid TEXT, \n" +                              //当前版本没使用，方便扩展
                "isHasAttach INTEGER, \n" +                      //是否包含附件
                "msgnum INTEGER, \n" +                           //当前版本没使用，方便扩展
                "isHtml INTEGER, \n" +                           //当前没用，自动判断是否是html邮件
                "data BLOB, \n" +                                //邮件的字节数组
                "attachmentId TEXT, \n" +                        //已经无用，可以删除
                "dateTime TimeStamp, \n" +                       //邮件的时间
                "isRead INTEGER, \n" +                           //是否已读
                "action INTEGER, \n" +                           //当前没使用
                "status INTEGER, \n" +
                "error BLOB\n" +
                ")");

        //创建附件信息表
        db.execSQL("CREATE TABLE IF NOT EXISTS " + attachmentTable + " (" +
                " msgId TEXT, " +                      // 对应邮件信息表的邮件id
                "localPath TEXT, " +                   // 本地路径
                "attachName TEXT, " +                  // 附件名称
                "remoteUrl TEXT, " +                   // 云附件地址
                "favorite INTEGER)");                  // 该附件是否被收藏

        // This column layout is repeated twice in onUpgrade, and all three copies must stay
        // identical so that new and upgraded databases get the same table.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + failQueueTable + " (\n" +
                "uid INTEGER, \n"+
                "folderId INTEGER, \n"+
                "msgId TEXT, \n" +                      // 对应邮件信息表的邮件id
                "msgUid TEXT, \n" +
                "isHasAttach INTEGER, \n"+
                "optType INTEGER, \n" +                  //个别邮件操作类型，标记是取消星、还是取消已读之类
                "type INTEGER, \n" +                   //发件、还是文件夹中的个别邮件标记
                "optParam1 TEXT, \n" +
                "optParam2 TEXT, \n" +
                "optParam3 TEXT, \n" +
                "optParam4 TEXT, \n" +
                "optParam5 TEXT, \n" +
                "optCount INTEGER, \n" +
                "failTime INTEGER, \n" +
                "lastOptTime INTEGER\n" +
                ")");


        /**与绑定邮箱相关的**/
        db.execSQL("CREATE TABLE IF NOT EXISTS " + accountBindTable + " (\n" +
                "uid INTEGER, \n"+          // 邮箱信息表的id
                "studyUid TEXT, \n"+       // 绑定邮箱时候使用，发送给服务器的绑定id
                "loginName TEXT, \n"+      // 当前版本待使用
                "isDelete INTEGER, \n"+    // 是否已经删除
                "isCurrent INTEGER \n"+
                ")");

    }

    /**
     * The steps are cumulative: an upgrade from version 1 runs all three blocks in order, and an
     * upgrade from version 2 runs the last two.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 databases get every missing table by rerunning onCreate; existing tables are
        // not altered.
        if (oldVersion < 2) {
            LogUtils.log(logTag, "当oldVersion < 2 oldVersion = " + oldVersion + "newVersion= "
                    + newVersion+"db Current Version "+db.getVersion());
            onCreate(db);
        }
        /**替代绑定信息的，用于没有升级的同学**/
        if (oldVersion < 3){
            LogUtils.log(logTag, "当oldVersion < 3 oldVersion = " + oldVersion + "newVersion= "
                    + newVersion+"db Current Version "+db.getVersion());
            db.execSQL("CREATE TABLE IF NOT EXISTS " + accountBindTable + " (\n" +
                    "uid INTEGER, \n"+          // 邮箱信息表的id
                    "studyUid TEXT, \n"+       // 绑定邮箱时候使用，发送给服务器的绑定id
                    "loginName TEXT, \n"+      // 当前版本待使用
                    "isDelete INTEGER, \n"+    // 是否已经删除
                    "isCurrent INTEGER \n"+
                    ")");

            db.execSQL("CREATE TABLE IF NOT EXISTS " + failQueueTable + " (\n" +
                    "uid INTEGER, \n"+
                    "folderId INTEGER, \n"+
                    "msgId TEXT, \n" +                      // 对应邮件信息表的邮件id
                    "msgUid TEXT, \n" +
                    "isHasAttach INTEGER, \n"+
                    "optType INTEGER, \n" +                  //个别邮件操作类型，标记是取消星、还是取消已读之类
                    "type INTEGER, \n" +                   //发件、还是文件夹中的个别邮件标记
                    "optParam1 TEXT, \n" +
                    "optParam2 TEXT, \n" +
                    "optParam3 TEXT, \n" +
                    "optParam4 TEXT, \n" +
                    "optParam5 TEXT, \n" +
                    "optCount INTEGER, \n" +
                    "failTime INTEGER, \n" +
                    "lastOptTime INTEGER\n" +
                    ")");
        }

        /**替换原来的失败队列表**/
        if (oldVersion < 4){
            LogUtils.log(logTag, "当oldVersion < 4 oldVersion = " + oldVersion + "newVersion= "
                    + newVersion+"db Current Version "+db.getVersion());
            db.execSQL("DROP TABLE IF EXISTS " +failQueueTable);
            db.execSQL("CREATE TABLE IF NOT EXISTS " + failQueueTable + " (\n" +
                    "uid INTEGER, \n"+
                    "folderId INTEGER, \n"+
                    "msgId TEXT, \n" +                      // 对应邮件信息表的邮件id
                    "msgUid TEXT, \n" +
                    "isHasAttach INTEGER, \n"+
                    "optType INTEGER, \n" +                  //个别邮件操作类型，标记是取消星、还是取消已读之类
                    "type INTEGER, \n" +                   //发件、还是文件夹中的个别邮件标记
                    "optParam1 TEXT, \n" +
                    "optParam2 TEXT, \n" +
                    "optParam3 TEXT, \n" +
                    "optParam4 TEXT, \n" +
                    "optParam5 TEXT, \n" +
                    "optCount INTEGER, \n" +
                    "failTime INTEGER, \n" +
                    "lastOptTime INTEGER\n" +
                    ")");
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }
    /**
     * Closes the shared instance's connection even when called on another helper object, logs any
     * failure instead of throwing, and nulls the instance so that later getInstance calls open a
     * fresh helper.
     */
    public void closeDatabase(){
        if (instance != null) {
            try {
                instance.getWritableDatabase().close();
            } catch (Exception e) {
                LogUtils.log(logTag,  Log.getStackTraceString(e));
            }
            instance = null;
        }
    }
}
