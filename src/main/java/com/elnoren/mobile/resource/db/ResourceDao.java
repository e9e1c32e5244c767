/*
 * Stores and queries Resource rows in the SQLite table "resource" through one process-wide
 * instance, identifying each row by owner, cataId and key. Writes go through toValues and reads
 * through rowMapper, so the two must name the same columns. An integer _flag column controls
 * visibility. Every find, exists, listKeys and filterExisting query skips rows with _flag below
 * zero; replaceAll stores rows with -1, and syncByOwner later drops rows flagged 1 and turns -1
 * into 0. List queries sort by resOrder descending, most of them after folderId, so getNextOrder
 * hands out a value above every stored order.
 */
package com.elnoren.mobile.resource.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.core.db.AbstractRowMapper;
import com.elnoren.core.db.RowMapper;
import com.elnoren.mobile.db.BaseDao;
import com.elnoren.mobile.resource.Resource;
import com.fanzhou.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ResourceDao extends BaseDao {
    /**
     * Builds a Resource from the cursor's current row by column name, including folderId and
     * _flag. It returns null only when the cursor itself is null.
     */
    private final RowMapper<Resource> rowMapper = new AbstractRowMapper<Resource>() {
        @Override
        public Resource mapRow(Cursor cursor) throws SQLiteException {
            Resource resource = null;
            if (cursor != null) {
                resource = new Resource();
                resource.setOwner(getString(cursor, "owner"));
                resource.setUnitId(getString(cursor, "unitId"));
                resource.setCataid(getString(cursor, "cataId"));
                resource.setCataName(getString(cursor, "cataName"));
                resource.setKey(getString(cursor, "key"));
                resource.setCfid(getLong(cursor, "folderId"));
                resource.setContent(getString(cursor, "content"));
                resource.setOrder(getInt(cursor, "resOrder"));
                resource.setTopsign(getInt(cursor, "topSign"));
                resource.set_flag(getInt(cursor, "_flag"));
            }
            return resource;
        }
    };
    private static ResourceDao instance;

    /**
     * Creates the shared instance lazily with double-checked locking, so later calls skip the
     * lock. It keeps the application context so the singleton does not hold on to the caller's
     * Activity or Service.
     */
    public static ResourceDao getInstance(Context context) {
        if (instance == null) {
            synchronized (ResourceDao.class) {
                if (instance == null) {
                    instance = new ResourceDao(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private ResourceDao(Context context) {
        super(context);
    }

    /**
     * Puts all ten columns that rowMapper reads back, folderId and _flag included, so every insert
     * writes a full row.
     */
    private ContentValues toValues(Resource resource) {
        ContentValues cv = new ContentValues();
        cv.put("owner", resource.getOwner());
        cv.put("unitId", resource.getUnitId());
        cv.put("cataId", resource.getCataid());
        cv.put("cataName", resource.getCataName());
        cv.put("key", resource.getKey());
        cv.put("folderId", resource.getCfid());
        cv.put("content", resource.getContent());
        cv.put("resOrder", resource.getOrder());
        cv.put("topSign", resource.getTopsign());
        cv.put("_flag", resource.get_flag());
        return cv;
    }

    /**
     * Replaces everything stored for owner. The delete runs first and outside the transaction;
     * only resources with non-empty cataId, key and content are then inserted inside it. Inserted
     * rows take their owner from each Resource, not from the owner argument.
     */
    public void replaceByOwner(String owner, List<Resource> resources) {
        deleteByOwner(owner);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        for (Resource r : resources) {
            if (!StringUtils.isEmpty(r.getCataid()) && !StringUtils.isEmpty(r.getKey())
                    && !StringUtils.isEmpty(r.getContent())) {
                db.insert("resource", null, toValues(r));
            }
        }
        // Marking success before endTransaction is what commits the batch of inserts; ending
        // without it rolls them back.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Upserts one resource by deleting any row with the same owner, cataId and key and then
     * inserting it. A null owner skips both steps and returns false. SQLiteDatabase.insert returns
     * -1 on failure, so true means a row id came back.
     */
    public boolean replace(Resource resource) {
        if (resource.getOwner() != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            deleteResource(resource.getOwner(), resource.getCataid(), resource.getKey());
            long ret = db.insert("resource", null, toValues(resource));
            return ret >= 0;
        }
        return false;
    }

    /**
     * Inserts every resource as given inside one transaction. Unlike replaceByOwner it skips the
     * emptiness checks and deletes nothing first.
     */
    public void insertAll(List<Resource> resources) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        for (Resource r : resources) {
            db.insert("resource", null, toValues(r));
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * 同步
     * <pre>
     * 1.删除 _flag = 1 的记录
     * 2.将 _flag = -1 的记录重置为 0
     * 3.逐条删除远端资源对应的本地记录，再插入 status > 0 且内容完整的远端资源
     * </pre>
     * @param owner 用户 uid
     * @param remoteResources 远端资源列表
     */
    public void syncByOwner(String owner, List<Resource> remoteResources) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {

        // 清除 _flag = 1 的记录
        db.delete("resource", "owner = ? AND _flag = 1", new String[]{owner});

        ContentValues cv = new ContentValues();
        cv.put("_flag", 0); // 将 _flag = -1 的记录重置为 0
        // Rows at -1 come from replaceAll and stay hidden from the find queries until this reset
        // makes them visible.
        db.update("resource", cv, "owner = ? AND _flag = ?", new String[]{owner, "-1"});

        // 删除已有记录，再插入有效的远端资源
        for (Resource r : remoteResources) {
            // Matches on the owner each remote Resource carries, not on the owner argument. The
            // delete runs before the status check, so a remote entry with status 0 or below
            // removes the local copy and is not re-inserted. For example, status 0 for (A, k1)
            // leaves no (A, k1) row.
            db.delete("resource", "owner = ? AND cataId = ? AND key = ?",
                    new String[]{r.getOwner(), r.getCataid(), r.getKey()});
            if (r.getStatus() > 0 && !StringUtils.isEmpty(r.getCataid()) && !StringUtils.isEmpty(r.getKey())
                    && !StringUtils.isEmpty(r.getContent())) {
                db.insert("resource", null, toValues(r));
            }
        }

        // All three steps commit together. If any step throws, finally ends the transaction
        // without success and the table stays as it was before the sync.
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * update folder id and order
     */
    public boolean updateFolderOrder(Resource resource) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("folderId", resource.getCfid());
        cv.put("resOrder", resource.getOrder());
        // True when at least one row with that owner, cataId and key changed; a missing row gives
        // false and nothing is inserted.
        return db.update("resource", cv, "owner = ? AND cataId = ? AND key = ?", new String[]{resource.getOwner(),
                resource.getCataid(), resource.getKey()}) > 0;
    }

    public boolean updateContent(Resource resource) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("content", resource.getContent());
        return db.update("resource", cv, "owner = ? AND cataId = ? AND key = ?", new String[]{resource.getOwner(),
                resource.getCataid(), resource.getKey()}) > 0;
    }

    public boolean updateTopSign(String owner, String cataId, String key, int topSign) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // 取下一个最大排序号，使其排在最前面
        int maxOrder = getNextOrder();
        ContentValues cv = new ContentValues();
        cv.put("topSign", topSign);
        cv.put("resOrder", maxOrder);

        return db.update("resource", cv, "owner = ? AND cataId = ? AND key = ?",
                new String[]{owner, cataId, key}) > 0;
    }

    /**
     * Writes the order argument rather than resource.getOrder(); returns true only if a row
     * matched.
     */
    public boolean updateOrder(Resource resource, int order) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("resOrder", order);
        return db.update("resource", cv, "owner = ? AND cataId = ? AND key = ?", new String[]{resource.getOwner(),
                resource.getCataid(), resource.getKey()}) > 0;
    }

    /**
     * Writes each resource's own getOrder in one transaction. The update counts are ignored, so
     * resources with no stored row are passed over silently.
     */
    public void updateOrders(List<Resource> resources) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
        for (Resource resource : resources) {
            ContentValues cv = new ContentValues();
            cv.put("resOrder", resource.getOrder());
            db.update("resource", cv, "owner = ? AND cataId = ? AND key = ?", new String[]{resource.getOwner(),
                    resource.getCataid(), resource.getKey()});
        }
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Reads rows of every owner and every _flag, highest resOrder first, and returns that first
     * order plus one: orders 3, 7 and 5 give 8. An empty table or any exception yields 0.
     */
    public int getNextOrder() {
        Cursor cursor = null;
        try {
            int maxOrder = 0;
            cursor = dbHelper.getReadableDatabase().query("resource", ResourceColumns.columns, null, null,
                    null, null, "resOrder DESC");
            Resource record;
            if (cursor != null && cursor.moveToNext()) {
                record = rowMapper.mapRow(cursor);
                maxOrder = record.getOrder() + 1;
            }
            return maxOrder;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the number of rows removed, whatever their _flag.
     */
    public int deleteByOwner(String owner) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.delete("resource", "owner = ?", new String[]{owner});
    }

    /**
     * True when at least one row matched; replace calls this before its insert.
     */
    public boolean deleteResource(String owner, String cataid, String key) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int r = db.delete("resource", "owner = ? AND cataId = ? AND key = ?",
                new String[]{owner, cataid, key});
        return r > 0;
    }

    /**
     * Each resource overwrites its owner/cataId/key row but is stored with _flag -1, so the find
     * queries ignore it until syncByOwner resets it to 0.
     */
    public void replaceAll(List<Resource> resources) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
        for (Resource resource : resources) {
            db.delete("resource", "owner = ? AND cataId = ? AND key = ?",
                    new String[]{resource.getOwner(), resource.getCataid(), resource.getKey()});
            resource.set_flag(-1);
            db.insert("resource", null, toValues(resource));
            // Only the in-memory object goes back to 0 after the insert, so callers see _flag 0
            // while the stored row holds -1.
            resource.set_flag(0);
        }
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes matching rows whatever their _flag, in one transaction, so a failure part-way leaves
     * every row in place.
     */
    public void deleteAll(List<Resource> resources) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
        for (Resource resource : resources) {
            db.delete("resource", "owner = ? AND cataId = ? AND key = ?",
                    new String[]{resource.getOwner(), resource.getCataid(), resource.getKey()});
        }
        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * folderId is bound as its decimal text, so 12 becomes "12". Returns true if anything was
     * removed.
     */
    public boolean deleteByFolder(String owner, long folderId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        int r = db.delete("resource", "owner = ? AND folderId = ?", new String[]{owner, folderId + ""});
        return r > 0;
    }

    /**
     * Returns visible rows grouped by ascending folderId, with the highest resOrder first in each
     * group. A query error is printed, and the method returns whatever was collected, possibly an
     * empty list but never null.
     */
    public List<Resource> findByOwner(String owner) {
        Cursor cursor = null;
        List<Resource> resources = new ArrayList<>();
        try {
            cursor = dbHelper.getReadableDatabase().query("resource", ResourceColumns.columns,
                    "owner = ? AND _flag >= 0", new String[]{owner}, null, null,
                    "folderId, resOrder DESC");
            while (cursor != null && cursor.moveToNext()) {
                resources.add(rowMapper.mapRow(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return resources;
    }

    /**
     * 查找已在文件夹里的资源
     * @param owner 用户id
     * @return  符合条件的资源集合
     */
    public List<Resource> findInFolders(String owner) {
        Cursor cursor = null;
        List<Resource> result = new ArrayList<>();
        try {
            // Rows whose folderId is 0 are left out; the rest come back in the same order as
            // findByOwner.
            cursor = dbHelper.getReadableDatabase().query("resource", ResourceColumns.columns,
                    "owner = ? AND folderId <> 0 AND _flag >= 0",
                    new String[]{owner}, null, null,
                    "folderId, resOrder DESC");
            while (cursor != null && cursor.moveToNext()) {
                result.add(rowMapper.mapRow(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns the first visible match, or null when none exists or the query fails; rows with
     * _flag -1 count as absent.
     */
    public Resource findByKey(String owner, String cataid, String key) {
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase().query("resource", ResourceColumns.columns,
                    "owner = ? AND cataId = ? AND key = ? AND _flag >= 0", new String[]{owner, cataid, key},
                    null, null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    return rowMapper.mapRow(cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Same ordering and error handling as findByOwner, narrowed to one cataId.
     */
    public List<Resource> findByCata(String owner, String cataid) {
        Cursor cursor = null;
        List<Resource> resources = new ArrayList<>();
        try {
            cursor = dbHelper.getReadableDatabase().query("resource", ResourceColumns.columns,
                    "owner = ? AND cataId = ? AND _flag >= 0",
                    new String[]{owner, cataid}, null, null,
                    "folderId, resOrder DESC");
            while (cursor != null && cursor.moveToNext()) {
                resources.add(rowMapper.mapRow(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return resources;
    }

    /**
     * Sorts by resOrder alone, since every returned row shares the same folderId.
     */
    public List<Resource> findByFolder(String owner, long cfid) {
        Cursor cursor = null;
        List<Resource> resources = new ArrayList<>();
        try {
            cursor = dbHelper.getReadableDatabase().query("resource", ResourceColumns.columns,
                    "owner = ? AND folderId = ? AND _flag >= 0",
                    new String[]{owner, cfid + ""}, null, null,
                    "resOrder DESC");
            while (cursor != null && cursor.moveToNext()) {
                resources.add(rowMapper.mapRow(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return resources;
    }

    /**
     * Projects only the key column and reads it straight from the cursor rather than through
     * rowMapper.
     */
    public List<String> listKeys(String owner, String cataid) {
        Cursor cursor = null;
        List<String> keys = new ArrayList<>();
        try {
            cursor = dbHelper.getReadableDatabase().query("resource", new String[]{"key"},
                    "owner = ? AND cataId = ? AND _flag >= 0",
                    new String[]{owner, cataid}, null, null,
                    "folderId, resOrder DESC");
            while (cursor != null && cursor.moveToNext()) {
                keys.add(cursor.getString(cursor.getColumnIndex("key")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return keys;
    }

    /**
     * True when the query finds any visible row; no match, a hidden row or an error all give
     * false.
     */
    public boolean exists(String owner, String cataid, String key) {
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase().query("resource", ResourceColumns.columns,
                    "owner = ? AND cataId = ? AND key = ? AND _flag >= 0", new String[]{owner, cataid, key},
                    null, null, null);
            if (cursor != null) {
                return cursor.getCount() > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 过滤已存在的资源
     * @param owner 用户id
     * @param resources 要过滤的资源集合
     * @return 过滤后，已存在的资源集合
     */
    public List<Resource> filterExisting(String owner, List<Resource> resources) {
        List<Resource> result = new ArrayList<>();
        // An empty owner or an empty list returns an empty result without touching the database.
        if (StringUtils.isEmpty(owner) || resources.isEmpty()) {
            return result;
        }
        Cursor cursor = null;
        try {
            StringBuilder builder = new StringBuilder();
            // Builds a comma-separated IN list of quoted keys; sqlEscapeString doubles inner
            // quotes, so k1 and it's become 'k1','it''s'. String.valueOf turns a null key into the
            // text null.
            for (int i = 0; i < resources.size(); i++) {
                Resource resource = resources.get(i);
                String quotedKey = DatabaseUtils.sqlEscapeString(String.valueOf(resource.getKey()));
                if (i < resources.size() - 1) {
                    builder.append(quotedKey).append(",");
                } else {
                    builder.append(quotedKey);
                }
            }
            List<Resource> existing = new ArrayList<>();
            // The SQL filters only by owner, visibility and key; cataId is compared afterwards in
            // Java.
            String sql = "SELECT cataId, key FROM (SELECT cataId, key FROM resource WHERE owner = ? AND _flag >= 0) tb "
                    + "WHERE key IN (" + builder.toString() + ")";
            cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[]{owner});
            while (cursor != null && cursor.moveToNext()) {
                Resource resource = new Resource();
                String cataid = cursor.getString(cursor.getColumnIndex("cataId"));
                resource.setCataid(cataid);
                String resourceKey = cursor.getString(cursor.getColumnIndex("key"));
                resource.setKey(resourceKey);
                existing.add(resource);
            }
            // Keeps a requested resource when a stored row shares both its cataId and key. For
            // input (A, k1) and (B, k1) with only (A, k1) stored, the result holds just the first.
            // A request matching several stored rows is added once per match, and the caller's
            // objects are returned, not the partial ones built from the cursor.
            for (Resource resource :
                    resources) {
                for (Resource temp :
                        existing) {
                    if (StringUtils.isEqual(resource.getCataid(), temp.getCataid())
                            && StringUtils.isEqual(resource.getKey(), temp.getKey())) {
                        result.add(resource);
                    }
                }
            }
        } catch (Exception e) {
            // On error the result holds whatever matched before the failure, often nothing.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }
}
