/*
 * Keeps a local SQLite table of meeting attendees, storing each account with its mute flag and
 * role in the mutlimeeting_users table of the database opened through MeetingUserDbHelper. The
 * constructor opens one writable connection, and every method shares it and checks it for null, so
 * once finalize has run they all fall back to 0 or an empty map. Write methods return SQLite's
 * affected-row count or new row id, and exceptions are caught and logged (silently dropped in
 * insertUser) rather than thrown. syncAllUsers rebuilds the whole table from a new list, reading
 * the old rows through queryUserMap first so that saved mute flags and roles carry over.
 */
package com.calvodor.multiVoice.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvodor.multiVoice.RKCloudMeetingUserBean;
import com.calvodor.multiVoice.meeting.AttendeeInfo;
import com.calvodor.sdkbase.RKCloudLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会议用户 对应的dao
 * 
 *
 */
public class MeetingUserDao
{
    private static final String TAG = MeetingUserDao.class.getSimpleName();
    private MeetingUserDbHelper dbHelper;
    /**
     * Single shared connection for all queries; it comes from the helper's overridden
     * getWritableDatabase, so for an existing file it may have been opened directly rather than by
     * the helper.
     */
    private SQLiteDatabase database;
    private Context context;
    
    public MeetingUserDao(Context context)
    {
        this.dbHelper = new MeetingUserDbHelper(context);
        this.database = dbHelper.getWritableDatabase();
        this.context = context;
    }
    
    /**
     * Closes the connection and the helper separately, because the connection may not be the
     * helper's own. Each is nulled afterwards so the public methods see null and skip their work.
     */
    @Override
    protected void finalize() throws Throwable
    {
        RKCloudLog.d(TAG, "-----------------start finalize---------------------------");
        
        if (this.database != null)
        {
            this.database.close();
            this.database = null;
        }
        
        if (this.dbHelper != null)
        {
            this.dbHelper.close();
            this.dbHelper = null;
        }
        
        super.finalize();
        
        RKCloudLog.d(TAG, "-----------------end finalize---------------------------");
    }
    
    /**
     * Returns the number of rows deleted, or 0 when the connection is gone or the delete throws.
     */
    public final long clearAllUsers()
    {
        long result = 0;
        if (database != null)
        {
            try
            {
                // A null where clause deletes every row, and SQLite then reports how many were
                // removed.
                result = database.delete("mutlimeeting_users", null, null);
                
            }
            catch (Exception ex)
            {
                RKCloudLog.w(TAG, "clearAllDatas--exception info:" + ex.getMessage());
            }
        }
        
        return result;
    }
    
    /**
     * Removes the rows whose account equals the given value; the result is the deleted-row count,
     * 0 if none matched or on error.
     */
    public final long deleteUser(final String account)
    {
        long result = 0;
        if (database != null)
        {
            try
            {
                String where = String.format("%s=?", "account");
                // The account is bound as a ? argument rather than pasted into the SQL text.
                result = database.delete("mutlimeeting_users", where, new String[]{account});
            }
            catch (Exception ex)
            {
                RKCloudLog.w(TAG, "clearAllDatas--exception info:" + ex.getMessage());
            }
        }
        
        return result;
    }
    
    /**
     * Returns the new row id from SQLite, 0 if the connection is gone or the insert throws;
     * userInfo must not be null.
     */
    public final long insertUser(final AttendeeInfo userInfo)        
    {
        long result = 0;
        if (database != null)
        {
            ContentValues values = new ContentValues();
            values.put("account", userInfo.getAttendeeAccount());
            // Booleans are stored as integers, 1 for muted and 0 otherwise, which is what the
            // readers test against.
            values.put("is_mute", userInfo.isMute() ? 1 : 0);
            values.put("role", userInfo.role);
            
            try
            {
                result = database.insert("mutlimeeting_users", null, values);
            }
            catch (Exception ex)
            {
                
            }
        }
        
        return result;
    }
    
    public final long updateUser(final String account, final ContentValues values)
    {
        long result = 0;
        if (database != null)
        {
            try
            {
                String where = String.format("%s=?", "account");
                // Only the columns present in values are changed; the result is the number of
                // matching rows, so an unknown account gives 0.
                result = database.update("mutlimeeting_users", values, where, new String[] { account });
                RKCloudLog.d(TAG, "updateUser--result:" + result);
            }
            catch (Exception ex)
            {
                RKCloudLog.w(TAG, "updateUser--exception info:" + ex.getMessage());
            }
        }
        
        return result;
    }
    
    /**
     * 同步所有的用户
     * 
     * @param userList
     *       用户列表
     * @return
     *       成功插入数量
     */
    public final long syncAllUsers(final List<AttendeeInfo> userList)
    {
        // Counts rows whose insert returned a positive row id, so an insert that fails without
        // throwing is not counted.
        long count = 0;
        if(database != null)
        {
            ContentValues values;
            // The stored state is read before the table is cleared, so each user keeps their saved
            // mute flag and role across the rebuild.
            Map<String, AttendeeInfo> userMap = queryUserMap();
            AttendeeInfo cacheUserInfo = null;
            // The delete and all inserts share one transaction, so an exception leaves the old
            // table in place after endTransaction.
            database.beginTransaction();
            try
            {
                database.delete("mutlimeeting_users", null, null);
                
                for(AttendeeInfo userInfo : userList)
                {
                    // Matching is by account; a user absent from the stored map keeps the mute
                    // flag and role it arrived with.
                    cacheUserInfo = userMap.get(userInfo.getAttendeeAccount());
                    if(cacheUserInfo != null)
                    {
                        // This changes the caller's AttendeeInfo objects as well as the stored
                        // rows.
                        userInfo.setMute(cacheUserInfo.isMute());
                        userInfo.role = cacheUserInfo.role;
                    }
                    
                    values = new ContentValues();
                    values.put("account", userInfo.getAttendeeAccount());
                    values.put("is_mute", userInfo.isMute() ? 1 : 0);
                    values.put("role", userInfo.role);

                    if(database.insert("mutlimeeting_users", null, values) > 0)
                    {
                        count++;
                    }
                }
                
                // Reached only when every insert ran without throwing; otherwise endTransaction
                // rolls back the delete too.
                database.setTransactionSuccessful();
            }
            catch(Exception ex)
            {
                RKCloudLog.w(TAG, "sync all user infos--exception info:" + ex.getMessage());
            }
            finally
            {
                database.endTransaction();
            }
            
            RKCloudLog.d(TAG, "sync all user infos--count:" + count);
        }
        
        return count;
    }
    
    /**
     * Reads every row into a map keyed by account, including role; it always returns a map, empty
     * when the connection is gone, the table is empty or the query throws.
     */
    private Map<String, AttendeeInfo> queryUserMap()
    {
        Cursor cursor = null;
        Map<String, AttendeeInfo> result = null;
        if (database == null)
        {
            result = new HashMap<String, AttendeeInfo>();
        }
        else
        {
            try
            {
                cursor = database.query("mutlimeeting_users", null, null, null, null, null, null);
                
                if (cursor != null && cursor.getCount() > 0)
                {
                    result = new HashMap<String, AttendeeInfo>(cursor.getCount());
                    Map<String, Integer> colIndexs = new HashMap<String, Integer>();
                    int account = 0;
                    int is_mute = 0;
                    
                    cursor.moveToFirst();
                    boolean isFirst = true;
                    AttendeeInfo userInfo = null;
                    for (; !cursor.isAfterLast(); cursor.moveToNext())
                    {
                        // Column positions are looked up once on the first row and reused for the
                        // rest of the rows.
                        if (isFirst)
                        {
                            isFirst = false;
                            
                            colIndexs.put("account", cursor.getColumnIndex("account"));
                            colIndexs.put("is_mute", cursor.getColumnIndex("is_mute"));
                            colIndexs.put("role", cursor.getColumnIndex("role"));
                        }
                        
                        userInfo = new AttendeeInfo();
                        account = colIndexs.get("account");
                        is_mute = colIndexs.get("is_mute");
                        
                        userInfo.setAttendeeAccount(cursor.getString(account));
                        userInfo.setMute(cursor.getInt(is_mute) == 1);
                        userInfo.role = cursor.getInt(colIndexs.get("role"));

                        // If two rows share an account, the later row replaces the earlier one in
                        // the map.
                        result.put(userInfo.getAttendeeAccount(), userInfo);
                    }
                }
            }
            catch (Exception ex)
            {
                RKCloudLog.w(TAG, "queryAllUsers--exception info:" + ex.getMessage());
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
            
            // Covers both the empty-table case and an exception thrown before the map was created.
            if (result == null)
            {
                result = new HashMap<String, AttendeeInfo>();
            }
        }
        
        return result;
    }
    
    /**
     * Like queryUserMap but reads only account and mute, so the role in the returned objects is
     * whatever AttendeeInfo starts with. Each value is an AttendeeInfo stored under the
     * RKCloudMeetingUserBean type.
     */
    public final Map<String, RKCloudMeetingUserBean> queryAllUsers()
    {
        Cursor cursor = null;
        Map<String, RKCloudMeetingUserBean> resultMap = null;
        if (database == null)
        {
            resultMap = new HashMap<String, RKCloudMeetingUserBean>();
        }
        else
        {
            try
            {
                cursor = database.query("mutlimeeting_users", null, null, null, null, null, null);
                
                if (cursor != null && cursor.getCount() > 0)
                {
                    resultMap = new HashMap<String, RKCloudMeetingUserBean>(cursor.getCount());
                    Map<String, Integer> colIndexs = new HashMap<String, Integer>();
                    int account = 0;
                    int is_mute = 0;
                    
                    cursor.moveToFirst();
                    boolean isFirst = true;
                    AttendeeInfo userInfo = null;
                    for (; !cursor.isAfterLast(); cursor.moveToNext())
                    {
                        if (isFirst)
                        {
                            isFirst = false;
                            
                            colIndexs.put("account", cursor.getColumnIndex("account"));
                            colIndexs.put("is_mute", cursor.getColumnIndex("is_mute"));
                        }
                        
                        userInfo = new AttendeeInfo();
                        account = colIndexs.get("account");
                        is_mute = colIndexs.get("is_mute");

                        userInfo.setAttendeeAccount(cursor.getString(account));
                        userInfo.setMute(cursor.getInt(is_mute) == 1);

                        resultMap.put(userInfo.getAttendeeAccount(), userInfo);
                    }
                }
            }
            catch (Exception ex)
            {
                RKCloudLog.w(TAG, "queryAllUsers--exception info:" + ex.getMessage());
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
            
            if (resultMap == null)
            {
                resultMap = new HashMap<String, RKCloudMeetingUserBean>();
            }
        }
        
        return resultMap;
    }
}
