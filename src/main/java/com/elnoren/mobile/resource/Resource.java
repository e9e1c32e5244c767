/*
 * Holds one entry of a user's course list as the server and cache give it, with its JSON content
 * string parsed lazily into a typed object by getContents and kept until setContent replaces the
 * string. The tree links (parent, subResource) and the parsed object are transient and are filled
 * in by other code after loading. The Parcelable methods write and read only the twelve stored
 * fields, in one fixed order.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.fanzhou.common.JsonHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

/**
 * An item of the user's course and resource lists, in a folder (cfid). In the course list's
 * folder tree it also knows its parent folder and, for a folder, its children; a parcel carries
 * only the stored fields.
 */
public class Resource implements Parcelable {

    /** The cataid of a folder. */
    public static final String CATA_FOLDER = "100000017";
    /** The cataid of a course, whose content is a Course or, for a student, a Clazz. */
    public static final String CATA_COURSE = "100000002";

    private String owner;
    private String unitId;
    private String cataid;
    private String cataName;
    private String key;
    private String id;
    private long cfid;
    private String content;
    private int order;
    private int topsign;
    private int _flag;
    private int status;
    /**
     * Cache of the parsed content. Null means nothing has been parsed yet, the kind is not
     * handled, or the parse failed, and in each case getContents checks again on the next call.
     */
    private transient Object contents;
    /**
     * Filled in when the list is hung as a tree; null at the top of a tree and after unparceling.
     */
    private transient Resource parent;
    private transient List<Resource> subResource;

    public Resource() {
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getCataid() {
        return cataid;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public String getCataName() {
        return cataName;
    }

    public void setCataName(String cataName) {
        this.cataName = cataName;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getCfid() {
        return cfid;
    }

    public void setCfid(long cfid) {
        this.cfid = cfid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
        // Drops the parsed object so the next getContents parses the new string instead of
        // returning the old one.
        this.contents = null;
    }

    /**
     * The content parsed: a FolderInfo for a folder, a Clazz (content with a "course") or a
     * Course for a course, null for other kinds or unreadable content.
     */
    public Object getContents() {
        if (contents == null && content != null) {
            try {
                if (CATA_FOLDER.equals(cataid)) {
                    contents = JsonHelper.getInstance().fromJson(content, FolderInfo.class);
                } else if (CATA_COURSE.equals(cataid)) {
                    // Peeks at the top-level keys to pick the model class: {"course":{...}} parses
                    // as a Clazz, and an object without that key parses as a Course. A body that
                    // is not an object throws here and is caught below.
                    JsonObject json = new JsonParser().parse(content).getAsJsonObject();
                    contents = JsonHelper.getInstance().fromJson(content, json.has("course") ? Clazz.class : Course.class);
                }
            } catch (RuntimeException e) {
                // Unreadable JSON leaves the content unparsed, so callers get null rather than an
                // exception.
                contents = null;
            }
        }
        return contents;
    }

    public Resource getParent() {
        return parent;
    }

    public void setParent(Resource parent) {
        this.parent = parent;
    }

    public List<Resource> getSubResource() {
        return subResource;
    }

    public void setSubResource(List<Resource> subResource) {
        this.subResource = subResource;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getTopsign() {
        return topsign;
    }

    public void setTopsign(int topsign) {
        this.topsign = topsign;
    }

    public int get_flag() {
        return _flag;
    }

    public void set_flag(int _flag) {
        this._flag = _flag;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; changing one side without
     * the other shifts every later value. The transient fields start null, so the copy has no tree
     * links and parses its content anew.
     */
    protected Resource(Parcel in) {
        owner = in.readString();
        unitId = in.readString();
        cataid = in.readString();
        cataName = in.readString();
        key = in.readString();
        id = in.readString();
        cfid = in.readLong();
        content = in.readString();
        order = in.readInt();
        topsign = in.readInt();
        _flag = in.readInt();
        status = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(owner);
        dest.writeString(unitId);
        dest.writeString(cataid);
        dest.writeString(cataName);
        dest.writeString(key);
        dest.writeString(id);
        dest.writeLong(cfid);
        dest.writeString(content);
        dest.writeInt(order);
        dest.writeInt(topsign);
        dest.writeInt(_flag);
        dest.writeInt(status);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    /**
     * Lets Android rebuild Resource objects and arrays from a parcel, as Parcelable requires.
     */
    public static final Creator<Resource> CREATOR = new Creator<Resource>() {
        @Override
        public Resource createFromParcel(Parcel in) {
            return new Resource(in);
        }

        @Override
        public Resource[] newArray(int size) {
            return new Resource[size];
        }
    };

    public void setId(String id) {
        this.id = id;
    }
}
