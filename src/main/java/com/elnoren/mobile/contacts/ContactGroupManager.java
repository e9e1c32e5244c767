/*
 * Shares one instance per process, bound to the application context. Every row in both tables is
 * stored under the logged-in user's uid as owner, which keeps different users' rows apart. Groups
 * are read back through a join on owner and group id, and each member row carries its group's id.
 * syncGroups rewrites the owner's rows from one server reply on a background thread, or falls back
 * to the stored groups when there is no successful reply. It then records the outcome in a static
 * cache before calling back on the main thread.
 */
package com.elnoren.mobile.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.contacts.db.ContactDatabase;
import com.fanzhou.task.TaskCallback;
import com.fanzhou.util.NetworkUtils;
import com.fanzhou.util.StringUtils;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The logged-in user's contact groups and who is in them, kept in the contact database and
 * brought up to date from the server.
 */
public class ContactGroupManager {

    /**
     * Group rows: owner, id and name.
     */
    private static final String GROUPS = "tb_contact_group";
    /**
     * Member rows: one per contact per group, tied to a group by owner and gid.
     */
    private static final String MEMBERS = "tb_contact_member";

    private static ContactGroupManager instance;
    /** The groups the last sync gave, in the server's order. */
    private static volatile List<PersonGroup> cachedGroups;

    /**
     * The application context, so the singleton holds no activity.
     */
    private final Context context;
    /**
     * Carries the sync callback from the worker thread back to the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ContactGroupManager(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that callers on different threads cannot create two instances; context
     * arguments after the first call are ignored.
     */
    public static synchronized ContactGroupManager getInstance(Context context) {
        if (instance == null) {
            instance = new ContactGroupManager(context.getApplicationContext());
        }
        return instance;
    }

    public static List<PersonGroup> getCachedGroups() {
        return cachedGroups;
    }

    /**
     * Read on every call, so rows written after an account change go under the new user.
     */
    private String owner() {
        return ApiUrls.getUid(context);
    }

    private SQLiteDatabase db() {
        return ContactDatabase.get(context).openWritableDatabase();
    }

    public List<PersonGroup> getGroupsByUid(String uid) {
        return groupsOf("uid", uid);
    }

    public List<PersonGroup> getGroupsByPuid(String puid) {
        return groupsOf("puid", puid);
    }

    /**
     * The column name is spliced into the SQL, so it must be a member column, while the value goes
     * in as a bound argument. GROUP BY collapses a person listed twice in one group into a single
     * row, and the groups come out in id order.
     */
    private List<PersonGroup> groupsOf(String column, String value) {
        return groups(db().rawQuery("SELECT g.id, g.name FROM " + GROUPS + " g JOIN " + MEMBERS
                + " m ON m.owner = g.owner AND m.gid = g.id WHERE g.owner = ? AND m." + column
                + " = ? GROUP BY g.id ORDER BY g.id", new String[]{owner(), value}));
    }

    /**
     * Takes id and name from the first two columns, and closes the cursor even if reading fails;
     * an empty cursor gives an empty list.
     */
    private static List<PersonGroup> groups(Cursor cursor) {
        List<PersonGroup> groups = new ArrayList<PersonGroup>();
        try {
            while (cursor.moveToNext()) {
                PersonGroup group = new PersonGroup();
                group.setId(cursor.getInt(0));
                group.setName(cursor.getString(1));
                groups.add(group);
            }
        } finally {
            cursor.close();
        }
        return groups;
    }

    /**
     * Fetches the user's groups with their members from the server and stores them; without an
     * answer the stored ones stand. The callback gets the groups on the main thread.
     */
    public void syncGroups(final TaskCallback callback) {
        // Owner and URL are fixed on the calling thread, so the whole sync works for one user.
        final String owner = owner();
        final String url = ApiUrls.getContactGroupsUrl(owner);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<PersonGroup> groups = null;
                try {
                    JSONObject reply = new JSONObject(NetworkUtils.fetchString(url));
                    // Only result 1 counts as success; any other value skips the rewrite and
                    // leaves the stored rows as they are.
                    if (reply.optInt("result") == 1) {
                        groups = new ArrayList<PersonGroup>(Arrays.asList(new Gson().fromJson(
                                reply.getJSONArray("data").toString(), PersonGroup[].class)));
                        // The owner's old groups and members are removed first, so a group the
                        // server no longer lists disappears locally.
                        db().delete(GROUPS, "owner = ?", new String[]{owner});
                        db().delete(MEMBERS, "owner = ?", new String[]{owner});
                        for (PersonGroup group : groups) {
                            saveGroup(group);
                            if (group.getMembers() != null) {
                                for (ContactPersonInfo member : group.getMembers()) {
                                    // Members in the reply are stamped with their group's id
                                    // before saving, since addContacts files each contact under
                                    // its gid.
                                    member.setGid(group.getId());
                                }
                                addContacts(group.getMembers());
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure before the reply's groups are parsed leaves groups null, which the
                    // fallback below handles.
                    e.printStackTrace();
                }
                if (groups == null) {
                    // Fallback: this owner's stored groups in id order, read without their
                    // members.
                    groups = groups(db().rawQuery("SELECT id, name FROM " + GROUPS + " WHERE owner = ? ORDER BY id",
                            new String[]{owner}));
                }
                // The cache holds whichever list the callback receives, either fresh or stored.
                cachedGroups = groups;
                final List<PersonGroup> result = groups;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread with a non-null list that may be empty.
                        callback.onPostExecute(result);
                    }
                });
            }
        }).start();
    }

    public void saveGroup(PersonGroup group) {
        ContentValues values = new ContentValues();
        values.put("owner", owner());
        values.put("id", group.getId());
        values.put("name", group.getName());
        // CONFLICT_REPLACE lets a group that clashes with a stored row overwrite it instead of
        // failing.
        db().insertWithOnConflict(GROUPS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void addContacts(List<ContactPersonInfo> contacts) {
        // The same contacts are first removed from their groups, so adding a contact again does
        // not leave a second member row.
        deleteContacts(contacts);
        for (ContactPersonInfo contact : contacts) {
            ContentValues values = new ContentValues();
            values.put("owner", owner());
            values.put("gid", contact.getGid());
            values.put("uid", contact.getUid());
            values.put("puid", contact.getPuid());
            values.put("name", contact.getName());
            values.put("sex", contact.getSex());
            values.put("pic", contact.getPic());
            values.put("fid", contact.getFid());
            values.put("dept", contact.getDept());
            values.put("phone", contact.getPhone());
            values.put("email", contact.getEmail());
            values.put("schoolname", contact.getSchoolname());
            values.put("attentionTime", contact.getAttentionTime());
            // Each contact is stored under its own gid, so callers set gid before adding.
            db().insert(MEMBERS, null, values);
        }
    }

    /** Takes each contact out of its group; a contact is known by its uid, or else its puid. */
    public void deleteContacts(List<ContactPersonInfo> contacts) {
        for (ContactPersonInfo contact : contacts) {
            // An empty or null uid falls back to matching on puid.
            boolean byUid = !StringUtils.isEmpty(contact.getUid());
            db().delete(MEMBERS, "owner = ? AND gid = ? AND " + (byUid ? "uid" : "puid") + " = ?",
                    new String[]{owner(), String.valueOf(contact.getGid()), byUid ? contact.getUid() : contact.getPuid()});
        }
    }
}
