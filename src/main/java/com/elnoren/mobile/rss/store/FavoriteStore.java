/*
 * Keeps a user's favorite RSS items in a per-suffix table named "favorite" plus a URL-encoded
 * suffix, with one cached FavoriteStore per encoded suffix. getInstance encodes the suffix, the
 * constructor creates the table, and every method then builds its quoted table name from
 * tableSuffix. Rows are identified by newsID: save looks up an existing row with findByNewsId and
 * either overwrites it through updateInfo or inserts a new one, both writing through toValues,
 * whose column names fromCursor must read back. Query and write failures are printed and turned
 * into null, zero, an empty list or false.
 */
package com.elnoren.mobile.rss.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.db.DbTableUtils;
import com.fanzhou.document.RssFavoriteInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoriteStore {
    /**
     * Shared database helper; each call asks it for a readable or writable database instead of
     * caching one.
     */
    private DatabaseHelper dbHelper;
    /**
     * Already URL-encoded when set; it becomes both the table-name suffix and the value written to
     * the owner column.
     */
    private String tableSuffix;

    /**
     * Cache keyed by encoded suffix, created on the first getInstance call and guarded by that
     * method's class lock.
     */
    private static Map<String, FavoriteStore> instances;

    /**
     * The table is created as "favorite" plus the encoded suffix; an exception from createTable is
     * printed and ignored, so later calls fall back to their failure values.
     */
    private FavoriteStore(Context context, String tablePostfix) {
        dbHelper = DatabaseHelper.getInstance(context);
        this.tableSuffix = tablePostfix;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            DbTableUtils.createTable(db, new RssTables.FavoriteTable(), "favorite" + tablePostfix);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on the class so the lazy map and the get-then-put below cannot interleave
     * between threads.
     */
    public synchronized static FavoriteStore getInstance(Context context,
            String tablePostfix) {
        if (instances == null) {
            instances = new HashMap<String, FavoriteStore>();
        }

        try {
            // Encoding keeps the suffix usable inside a quoted table name, e.g. "user 1" becomes
            // "user+1" and the table "favoriteuser+1". If encoding throws, the raw suffix serves
            // as both key and table suffix.
            tablePostfix = URLEncoder.encode(tablePostfix, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        FavoriteStore instance = instances.get(tablePostfix);

        if (instance == null) {
            instance = new FavoriteStore(context.getApplicationContext(),
                    tablePostfix);
            instances.put(tablePostfix, instance);
        }

        return instance;
    }

    /**
     * Returns 0 when the database is closed, the query throws or no row comes back; otherwise the
     * single count(*) value.
     */
    public int count() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (!db.isOpen()) {
            return 0;
        }
        // The name is double-quoted because an encoded suffix may contain characters such as '+'
        // or '%' that a bare identifier cannot hold.
        String sql = "select count(*) from \"favorite" + tableSuffix + "\"";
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
     * Returns null only when the database is closed; a failed query or an empty table yields an
     * empty list.
     */
    public List<RssFavoriteInfo> listAll() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (!db.isOpen()) {
            return null;
        }
        List<RssFavoriteInfo> result = new ArrayList<RssFavoriteInfo>();
        Cursor cursor = null;
        try {
            // The ordering is appended to the table argument because query places that argument
            // right after FROM, which puts the newest-inserted rows first by rowid.
            cursor = db.query("\"favorite" + tableSuffix + "\" order by RowId desc", null, null, null, null, null, null);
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
     * pageIndex is zero-based: pageIndex 2 with pageCount 20 gives "limit 20 offset 40", the 41st
     * to 60th rows in newest-first order. Any failure returns an empty list.
     */
    public List<RssFavoriteInfo> listPage(int pageIndex, int pageCount) {
        List<RssFavoriteInfo> result = new ArrayList<RssFavoriteInfo>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (!db.isOpen()) {
            return result;
        }

        String limit = " limit " + pageCount + " offset " + pageIndex * pageCount;
        String sql = "select * from \"favorite" + tableSuffix + "\" order by RowId desc" + limit;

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
     * Returns the first matching row, or null when the database is closed, the query fails or no
     * row has this newsID.
     */
    public RssFavoriteInfo findByNewsId(String id) {
        RssFavoriteInfo result = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (!db.isOpen()) {
            return result;
        }

        Cursor cursor = null;
        try {
            // String.valueOf turns a null id into the text "null", so a null id searches for that
            // literal value rather than throwing.
            cursor = db.query("\"favorite" + tableSuffix + "\"", null,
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
     * Column names must match those written by toValues; getColumnIndex returns -1 for a missing
     * column and the getter then fails. The "siteId" column fills the channel uuid.
     */
    private RssFavoriteInfo fromCursor(Cursor cursor) {
        RssFavoriteInfo favorite = new RssFavoriteInfo();
        favorite.setCataId(cursor.getString(cursor.getColumnIndex("cataID")));
        favorite.setNewsId(cursor.getString(cursor.getColumnIndex("newsID")));
        favorite.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        favorite.setCover(cursor.getString(cursor.getColumnIndex("cover")));
        favorite.setPubData(cursor.getString(cursor.getColumnIndex("pubData")));
        favorite.setArticle(cursor.getString(cursor.getColumnIndex("article")));
        favorite.setAbstracts(cursor.getString(cursor.getColumnIndex("abstract")));
        favorite.setInsertTime(cursor.getInt(cursor.getColumnIndex("insertTime")));
        favorite.setResourceType(cursor.getInt(cursor.getColumnIndex("resourceType")));

        favorite.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
        favorite.setIsbn(cursor.getString(cursor.getColumnIndex("isbn")));
        favorite.setDetailUrl(cursor.getString(cursor.getColumnIndex("detailUrl")));

        favorite.setSource(cursor.getString(cursor.getColumnIndex("source")));
        favorite.setSourceUrl(cursor.getString(cursor.getColumnIndex("sourceUrl")));
        favorite.setChnlUuid(cursor.getString(cursor.getColumnIndex("siteId")));
        favorite.setOwner(cursor.getString(cursor.getColumnIndex("owner")));

        favorite.setVersion(cursor.getInt(cursor.getColumnIndex("version")));

        return favorite;
    }

    /**
     * Runs the same query as findByNewsId but only counts rows; false covers both a miss and any
     * failure.
     */
    public boolean exists(final String newsId) {
        boolean result = false;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (!db.isOpen()) {
            return result;
        }

        Cursor cursor = null;
        try {
            cursor = db.query("\"favorite" + tableSuffix + "\"", null,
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
     * A null item or newsId gives false before the database is touched. The lookup and the write
     * run under the same instance lock, so no other synchronized writer on this store can add the
     * same newsID in between.
     */
    public synchronized boolean save(RssFavoriteInfo favorite) {
        boolean result = false;
        if (favorite == null || favorite.getNewsId() == null) {
            return result;
        }

        RssFavoriteInfo exist = findByNewsId(favorite.getNewsId());
        if (exist != null) {
            return updateInfo(exist, favorite);
        }

        return insert(favorite);
    }

    /**
     * insert returns the new row id or -1, so only a positive id counts as success; an exception
     * is printed and yields false.
     */
    public synchronized boolean insert(RssFavoriteInfo favorite) {
        boolean result = false;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (!db.isOpen()) {
            return result;
        }

        try {
            long insertResult = db.insert("\"favorite" + tableSuffix + "\"", null, toValues(favorite));
            if (insertResult > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Matches on newFavorite's newsId and overwrites every column toValues writes; true means at
     * least one row changed.
     */
    public synchronized boolean updateInfo(RssFavoriteInfo exist, RssFavoriteInfo newFavorite) {
        boolean result = false;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (!db.isOpen()) {
            return result;
        }

        try {
            int count = db.update("\"favorite" + tableSuffix + "\"",
                 toValues(newFavorite),
                 "newsID = ?",
                 new String[] { newFavorite.getNewsId() });
            if (count > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private ContentValues toValues(RssFavoriteInfo newFavorite) {
        ContentValues values = new ContentValues();
        values.put("cataID", newFavorite.getCataId());
        values.put("newsID", newFavorite.getNewsId());
        values.put("title", newFavorite.getTitle());
        values.put("cover", newFavorite.getCover());
        values.put("pubData", newFavorite.getPubData());
        values.put("article", newFavorite.getArticle());
        values.put("abstract", newFavorite.getAbstracts());
        values.put("insertTime", newFavorite.getInsertTime());
        values.put("resourceType", newFavorite.getResourceType());
        // The owner column always takes this store's table suffix, so an owner value held on the
        // item is not stored.
        values.put("owner", this.tableSuffix);

        values.put("author", newFavorite.getAuthor());
        values.put("isbn", newFavorite.getIsbn());
        values.put("detailUrl", newFavorite.getDetailUrl());

        values.put("source", newFavorite.getSource());
        values.put("sourceUrl", newFavorite.getSourceUrl());
        // siteId carries the channel uuid; fromCursor reads it back through setChnlUuid.
        values.put("siteId", newFavorite.getChnlUuid());

        values.put("version", newFavorite.getVersion());

        return values;
    }

    /**
     * Issues the same full-row update as updateInfo, keyed by newFavorite's newsId.
     */
    public synchronized boolean updateInfoFields(RssFavoriteInfo exist, RssFavoriteInfo newFavorite) {
        boolean result = false;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (!db.isOpen()) {
            return result;
        }

        try {
            int count = db.update("\"favorite" + tableSuffix + "\"",
                    toValues(newFavorite),
                    "newsID = ?",
                    new String[] { newFavorite.getNewsId() });
            if (count > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public synchronized boolean removeByNewsId(String newsId) {
        boolean result = false;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (!db.isOpen()) {
            return result;
        }
        try {
            // false means either no row had this newsID or the delete threw.
            int count = db.delete("\"favorite" + tableSuffix + "\"", "newsID = ?", new String[] { newsId });
            if (count > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * With a null oid the row is deleted outright. Otherwise the item is loaded, oid is dropped
     * from its owners when isOneOwner reports it, and the row is then deleted if no owner text
     * remains or rewritten through toValues if some does. A missing row returns false.
     */
    @SuppressWarnings("deprecation")
    public synchronized boolean removeOwner(String newsId, String oid) {
        boolean result = false;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (!db.isOpen()) {
            return result;
        }

        if (oid == null) {
            try {
                int count = db.delete("\"favorite" + tableSuffix + "\"", "newsID = ?", new String[] { newsId });
                if (count > 0) {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        RssFavoriteInfo favorite = findByNewsId(newsId);
        if (favorite == null) {
            return result;
        }

        if (favorite.isOneOwner(oid)) {
            favorite.deleteOneOwner(oid);
        }

        // Null and empty owner text both count as no owner left, so the whole row is removed.
        if (favorite.getOwner() == null || favorite.getOwner().equals("")) {
            try {
                int count = db.delete("\"favorite" + tableSuffix + "\"", "newsID = ?", new String[] { newsId });
                if (count > 0) {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        try {
            int count = db.update("\"favorite" + tableSuffix + "\"",
                     toValues(favorite),
                     "newsID = ?",
                     new String[] { favorite.getNewsId() });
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
            int count = db.delete("\"favorite" + tableSuffix + "\"", null, null);
            if (count > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

}
