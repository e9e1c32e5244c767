/*
 * Stores RSS site articles in a table named "site" plus a caller-given suffix, with one cached
 * SiteStore per suffix. The constructor has DatabaseHelper.createSiteTable create the table, and
 * every method then quotes the same name. Rows are keyed by the newsID column, which maps to the
 * item id. save chooses update or insert through exists, and reads go through fromCursor, which
 * must match the columns toValues writes. Lists are ordered by pubData descending, and per-user
 * read state is one quoted, comma-separated string changed by markReadBy.
 */
package com.elnoren.mobile.rss.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.rss.RssSiteInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SiteStore {

    /**
     * Shared helper; methods ask it for a readable or writable database on each call.
     */
    private DatabaseHelper dbHelper;
    /**
     * Cache of stores keyed by the raw suffix, created lazily inside the class-synchronized
     * getInstance.
     */
    private static Map<String, SiteStore> instances;
    /**
     * Used unencoded, unlike FavoriteStore, so the suffix goes inside the double-quoted table name
     * as given.
     */
    private String tableSuffix;

    private SiteStore(Context context, String tableSuffix) {
        dbHelper = DatabaseHelper.getInstance(context);
        this.tableSuffix = tableSuffix;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Creation is delegated with the same suffix the queries use, so the table it makes must
        // carry the name "site" plus that suffix.
        dbHelper.createSiteTable(db, tableSuffix);
    }

    /**
     * Synchronized on the class so the lazy map and the get-then-put cannot interleave; only the
     * application context is kept, so no Activity is held.
     */
    public synchronized static SiteStore getInstance(Context context, String tableSuffix) {
        if (instances == null) {
            instances = new HashMap<String, SiteStore>();
        }

        SiteStore instance = instances.get(tableSuffix);

        if (instance == null) {
            instance = new SiteStore(context.getApplicationContext(), tableSuffix);
            instances.put(tableSuffix, instance);
        }

        return instance;
    }

    /**
     * Returns null only when the database is closed; a failed query or an empty table gives an
     * empty list.
     */
    public List<RssSiteInfo> listAll() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (!db.isOpen()) {
            return null;
        }

        List<RssSiteInfo> result = new ArrayList<RssSiteInfo>();
        Cursor cursor = null;
        try {
            cursor = db.query("\"site" + tableSuffix + "\"", null,
                null, null, null, null, "pubData desc");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null) {
            return result;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return result;
        }

        while (cursor.moveToNext()) {
            result.add(fromCursor(cursor));
        }

        cursor.close();

        return result;
    }

    /**
     * Returns 0 when the database is closed, the query fails or no row comes back; otherwise the
     * single count(*) value.
     */
    public int count() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (!db.isOpen()) {
            return 0;
        }

        String sql = "select count(*) from \"site" + tableSuffix + "\"";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null) {
            return 0;
        }

        int result = 0;
        if (cursor.moveToFirst()) {
            result = cursor.getInt(0);
        }
        cursor.close();

        return result;
    }

    /**
     * pageIndex is zero-based: pageIndex 1 with pageCount 10 gives "limit 10 offset 10", the 11th
     * to 20th rows. Null means the database was closed; otherwise the list is empty or filled.
     */
    public List<RssSiteInfo> listPage(int pageIndex, int pageCount) {
        List<RssSiteInfo> result = null;

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (!db.isOpen()) {
            return result;
        }
        result = new ArrayList<RssSiteInfo>();
        String limit = " limit " + pageCount + " offset " + pageIndex * pageCount;
        // rowid breaks ties between equal pubData values, so rows keep a fixed order from page to
        // page.
        String sql = "select * from \"site" + tableSuffix +  "\" order by pubData desc, rowid" + limit;

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null) {
            return result;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return result;
        }

        while (cursor.moveToNext()) {
            result.add(fromCursor(cursor));
        }

        cursor.close();

        return result;
    }

    /**
     * Column names must match those in toValues; newsID fills the item id, and alreadyreadedusers
     * holds the quoted list built by appendReadUser.
     */
    private RssSiteInfo fromCursor(Cursor cursor) {
        RssSiteInfo site = new RssSiteInfo();
        site.setId(cursor.getString(cursor.getColumnIndex("newsID")));
        site.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        site.setCover(cursor.getString(cursor.getColumnIndex("cover")));

        site.setPubData(cursor.getString(cursor.getColumnIndex("pubData")));
        site.setArticle(cursor.getString(cursor.getColumnIndex("article")));
        site.setArticleLink(cursor.getString(cursor.getColumnIndex("articleLink")));

        site.setResourceType(cursor.getInt(cursor.getColumnIndex("resourceType")));

        site.setInsertTime(cursor.getInt(cursor.getColumnIndex("insertTime")));

        site.setAlreadyReadedUsers(cursor.getString(cursor.getColumnIndex("alreadyreadedusers")));
        site.setSource(cursor.getString(cursor.getColumnIndex("source")));
        site.setSourceUrl(cursor.getString(cursor.getColumnIndex("sourceUrl")));

        //摘要
        site.setAbstracts(cursor.getString(cursor.getColumnIndex("abstract")));

        site.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
        site.setReversion(cursor.getString(cursor.getColumnIndex("reversion")));
        return site;
    }

    /**
     * Runs the listPage query with offset 0, returning at most count rows from the top of the
     * pubData order; null when the database is closed.
     */
    public List<RssSiteInfo> listTop(int count) {
        List<RssSiteInfo> result = null;

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (!db.isOpen()) {
            return result;
        }
        result = new ArrayList<RssSiteInfo>();
        String limit = " limit " + count + " offset 0";
        String sql = "select * from \"site" + tableSuffix +  "\" order by pubData desc, rowid" + limit;

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null) {
            return result;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return result;
        }

        while (cursor.moveToNext()) {
            result.add(fromCursor(cursor));
        }

        cursor.close();

        return result;
    }

    /**
     * Returns the first row with this newsID, or null on a closed database, failed query or miss;
     * String.valueOf turns a null id into the text "null", which is then searched for.
     */
    public RssSiteInfo findById(String id) {
        RssSiteInfo result = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (!db.isOpen()) {
            return result;
        }

        Cursor cursor = null;
        try {
            cursor = db.query("\"site" + tableSuffix + "\"", null,
                "newsID = ?", new String[] { String.valueOf(id) }, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null) {
            return result;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return result;
        }

        if (cursor.moveToFirst()) {
            result = fromCursor(cursor);
        }

        cursor.close();

        return result;
    }

    /**
     * false covers both a missing row and any failure to query.
     */
    public boolean exists(final String newsId) {
        boolean result = false;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (!db.isOpen()) {
            return result;
        }

        Cursor cursor = null;
        try {
            cursor = db.query("\"site" + tableSuffix + "\"", null,
                "newsID = ?", new String[] { String.valueOf(newsId) }, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null) {
            return result;
        }
        result = cursor.getCount() > 0;
        cursor.close();

        return result;
    }

    /**
     * A null site or id gives false; otherwise a newsID already present is updated and a new one
     * inserted.
     */
    public boolean save(RssSiteInfo site) {
        if (site != null && site.getId() != null) {
            if (exists(site.getId())) {
                return update(site);
            } else {
                return insert(site);
            }
        }
        return false;
    }

    /**
     * Only a positive row id from insert counts as success; -1 or an exception gives false.
     */
    public synchronized boolean insert(RssSiteInfo site) {
        boolean result = false;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (!db.isOpen()) {
            return result;
        }

        try {
            long insertResult = db.insert("\"site" + tableSuffix + "\"", null, toValues(site));
            if (insertResult > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private ContentValues toValues(RssSiteInfo site) {
        ContentValues values = new ContentValues();
        values.put("newsID", site.getId());
        values.put("title", site.getTitle());
        values.put("cover", site.getCover());
        values.put("pubData", site.getPubData());
        values.put("article", site.getArticle());
        values.put("articleLink", site.getArticleLink());

        values.put("resourceType", site.getResourceType());

        values.put("alreadyreadedusers", site.getAlreadyReadedUsers());
        values.put("abstract", site.getAbstracts());
        values.put("insertTime", site.getInsertTime());

        values.put("source", site.getSource());
        values.put("sourceUrl", site.getSourceUrl());

        values.put("version", site.getVersion());
        values.put("reversion", site.getReversion());

        return values;
    }

    /**
     * Writes fewer columns than toValues: resourceType, alreadyreadedusers and reversion keep
     * their stored values, so an update never resets the read list.
     */
    public synchronized boolean update(RssSiteInfo newSite) {
        boolean result = false;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (!db.isOpen()) {
            return result;
        }

        ContentValues values = new ContentValues();
        values.put("newsID", newSite.getId());
        values.put("title", newSite.getTitle());
        values.put("cover", newSite.getCover());
        values.put("pubData", newSite.getPubData());
        values.put("article", newSite.getArticle());
        values.put("articleLink", newSite.getArticleLink());
        values.put("abstract", newSite.getAbstracts());
        values.put("insertTime", newSite.getInsertTime());

        values.put("source", newSite.getSource());
        values.put("sourceUrl", newSite.getSourceUrl());

        values.put("version", newSite.getVersion());
        try {
            int count = db.update("\"site" + tableSuffix + "\"", values, "newsID = ?", new String[] { newSite.getId() });
            if (count > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public synchronized boolean removeById(String id) {
        boolean result = false;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (!db.isOpen()) {
            return result;
        }
        try {
            int count = db.delete("\"site" + tableSuffix + "\"", "newsID = ?", new String[] { id });
            if (count > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * An empty table also gives false, since only a positive delete count means success.
     */
    public synchronized boolean clearAll() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (!db.isOpen()) {
            return false;
        }

        boolean result = false;
        try {
            int count = db.delete("\"site" + tableSuffix + "\"", null, null);
            if (count > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Only alreadyreadedusers is rewritten. If no row has this newsId, the update changes nothing
     * and false is returned.
     */
    public synchronized boolean markReadBy(String newsId, String uid) {
        boolean result = false;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (!db.isOpen()) {
            return result;
        }

        ContentValues values = new ContentValues();
        values.put("alreadyreadedusers", appendReadUser(newsId, uid));
        try {
            int count = db.update("\"site" + tableSuffix + "\"", values, "newsID = ?", new String[] { newsId });
            if (count > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Builds the new quoted list. A stored "\"u1, u2\"" loses its first and last characters, gets
     * ", " and the uid appended, and becomes "\"u1, u2, u3\"" for uid u3. With no row or an empty
     * value the result is "\"u3\"". The uid is appended even if it is already present.
     */
    private String appendReadUser(String newsId, String uid) {
        String readUsers = null;

        StringBuilder builder = new StringBuilder();
        builder.append("\"");

        RssSiteInfo site = findById(newsId);
        if (site != null) {
            readUsers = site.getAlreadyReadedUsers();
        }
        if (readUsers != null && !readUsers.equals("")) {
            // The stored value is expected to start and end with the quote added here;
            // substring(1, length - 1) strips exactly one character from each end.
            builder.append(readUsers.substring(1, readUsers.length() - 1));
            builder.append(", ");
        }
        builder.append(uid).append("\"");

        return builder.toString();
    }
}
