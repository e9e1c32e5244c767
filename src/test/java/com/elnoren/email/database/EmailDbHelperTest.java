package com.elnoren.email.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EmailDbHelperTest {

    /**
     * The table name is spliced into the SQL text, so it must be a plain identifier without
     * quotes. The result lists the column names in declaration order, each followed by a space, or
     * "" when the table does not exist.
     */
    private static String columns(SQLiteDatabase db, String table) {
        return query(db, "select name from pragma_table_info('" + table + "')");
    }

    private static String query(SQLiteDatabase db, String sql) {
        StringBuilder sb = new StringBuilder();
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
            sb.append(c.getString(0)).append(' ');
        }
        c.close();
        return sb.toString();
    }

    @Test
    public void createsAllTablesAndUpgradesAVersion2File() {
        Context context = RuntimeEnvironment.getApplication();
        EmailDbHelper helper = new EmailDbHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        for (String table : new String[] {"AccountTable", "ServerTable", "FolderTable", "MailTable",
                "AttachmentTable", "FailQueueTable", "AccountBindTable"}) {
            assertTrue(table, columns(db, table).length() > 0);
        }
        // Rolls the file back to a version-2 shape: AccountBindTable is gone, FailQueueTable is
        // cut down to one column, and one account row is added that the upgrade must keep.
        db.execSQL("DROP TABLE AccountBindTable");
        db.execSQL("DROP TABLE FailQueueTable");
        db.execSQL("CREATE TABLE FailQueueTable (uid INTEGER)");
        db.execSQL("INSERT INTO AccountTable (loginName) VALUES (?)", new Object[] {"a@b.c"});
        // Closing the helper after setting version 2 makes the next helper find an older file and
        // run its upgrade to 3.
        db.setVersion(2);
        helper.close();

        db = new EmailDbHelper(context).getWritableDatabase();
        assertEquals(3, db.getVersion());
        // endsWith requires the upgrade to have put failTime and lastOptTime as the last two
        // columns of the rebuilt table.
        assertTrue(columns(db, "FailQueueTable").endsWith("failTime lastOptTime "));
        assertEquals("uid studyUid loginName isDelete isCurrent ", columns(db, "AccountBindTable"));
        assertEquals("a@b.c ", query(db, "select loginName from AccountTable"));
        db.close();
    }

    @Test
    public void sdCardContextKeepsTheDatabaseInItsFolder() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SdCardDatabaseContext context = new SdCardDatabaseContext(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = new EmailDbHelper(context).getWritableDatabase();
        // The expected path is the external storage directory plus the folder and file name, so
        // the context must resolve the bare database name into that folder.
        File file = new File(Environment.getExternalStorageDirectory(), "chaoxingdb/elnoren_mail.db");
        assertEquals(file.getPath(), db.getPath());
        assertTrue(columns(db, "MailTable").contains("msgId"));
        db.close();
    }

    @Test
    public void sdCardContextOpensTheDatabaseWhenTheCardFileCannotBeMade() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A plain file with the folder's name keeps the folder from being made, so only a working
        // schema is checked here, not where the file went.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "chaoxingdb").createNewFile());
        SdCardDatabaseContext context = new SdCardDatabaseContext(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = new EmailDbHelper(context).getWritableDatabase();
        assertTrue(columns(db, "MailTable").contains("msgId"));
        db.close();
    }

    @Test
    public void sdCardContextOpensTheDatabaseWithoutACard() {
        // With storage unmounted, the context must still give the helper a database it can open
        // and create tables in.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        SdCardDatabaseContext context = new SdCardDatabaseContext(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = new EmailDbHelper(context).getWritableDatabase();
        assertTrue(columns(db, "MailTable").contains("msgId"));
        db.close();
    }
}
