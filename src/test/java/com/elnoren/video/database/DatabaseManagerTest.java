/*
 * Robolectric test of DatabaseManager. It opens ssvideo.db and checks its six tables. It then
 * reopens the file after the play_list table has been rebuilt and the version moved back to 5. The
 * manager must move the version to 6 and add the missing id column after the existing one.
 */
package com.elnoren.video.database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    /**
     * Joins the first column of each row, each followed by a space, so one string comparison
     * checks a whole name list.
     */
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
    public void createsSsvideoTablesAndAddsMissingColumnsOnUpgrade() throws Exception {
        DatabaseManager manager = new DatabaseManager(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = manager.getDatabase();
        assertEquals("ssvideo.db", db.getPath().substring(db.getPath().lastIndexOf('/') + 1));
        assertEquals("TableB TableE TableG play_list play_record video_category ",
                query(db, "select name from sqlite_master where type='table' and name not like 'android%' order by name"));
        // play_list is replaced by a one-column table and the version is set to 5, so that the
        // next open runs the upgrade from 5.
        db.execSQL("DROP TABLE play_list");
        db.execSQL("CREATE TABLE play_list (name TEXT)");
        db.setVersion(5);
        manager.close();

        manager = new DatabaseManager(RuntimeEnvironment.getApplication());
        db = manager.getDatabase();
        assertEquals(6, db.getVersion());
        // "name id " shows that the existing column was kept and id was added after it.
        assertEquals("name id ", query(db, "select name from pragma_table_info('play_list')"));
        manager.close();
    }
}
