/*
 * Checks that DatabaseManager creates the main database at the current version with every table
 * DatabaseConfig lists. It also checks that opening a file left at an older version upgrades that
 * file in place. The upgrade test writes the old file itself before asking the manager for a
 * database, so the manager finds it already on disk.
 */
package com.elnoren.mobile.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.db.DbTableUtils;
import com.elnoren.core.db.TableDefinition;
import com.elnoren.mobile.Singletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshApp() {
        // Resets app-wide singletons before each test; the tests then reach the manager through
        // getInstance.
        Singletons.resetApp();
    }

    @Test
    public void createsTheMainDatabaseWithEveryTable() throws Exception {
        SQLiteDatabase db = DatabaseManager.getInstance(context).getWritableDatabase();
        assertEquals(DatabaseConfig.DB_VERSION, db.getVersion());
        assertTrue(context.getDatabasePath(DatabaseConfig.defaultDbName).exists());
        for (Class<?> table : DatabaseConfig.allTables) {
            // Each table class is built with its no-argument constructor only to read its table
            // name.
            String name = ((TableDefinition) table.newInstance()).getTableName();
            assertTrue(name, DbTableUtils.tableExists(db, name));
        }
    }

    @Test
    public void upgradingAnOlderFileMakesMissingTablesAndColumnsAndEmptiesGroupTables() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DatabaseConfig.defaultDbName), null);
        // The old resource table lacks the resOrder and _flag columns that the query below reads
        // after the upgrade.
        old.execSQL("CREATE TABLE resource (owner text, cataId text, key text)");
        old.execSQL("INSERT INTO resource VALUES ('u1', '100000001', 'k1')");
        old.execSQL("CREATE TABLE groupUnreadMessage_g1 (id text)");
        old.execSQL("INSERT INTO groupUnreadMessage_g1 VALUES ('m1')");
        old.execSQL("CREATE TABLE \"group_topic_reply_t1\" (id text)");
        old.execSQL("INSERT INTO group_topic_reply_t1 VALUES ('r1')");
        // Version 80 marks the file as older than DB_VERSION, so opening it runs the upgrade.
        old.setVersion(80);
        old.close();

        SQLiteDatabase db = DatabaseManager.getInstance(context).openWritableDatabase();

        assertTrue(DbTableUtils.tableExists(db, "homeResource"));
        Cursor kept = db.rawQuery("SELECT owner, resOrder, _flag FROM resource", null);
        assertTrue(kept.moveToFirst());
        assertEquals("u1", kept.getString(0));
        assertEquals(0, kept.getInt(2));
        kept.close();
        // Group tables named with an id suffix, quoted or not, still exist after the upgrade but
        // are empty.
        assertFalse(db.rawQuery("SELECT * FROM groupUnreadMessage_g1", null).moveToFirst());
        assertFalse(db.rawQuery("SELECT * FROM group_topic_reply_t1", null).moveToFirst());
    }
}
