/*
 * Holds one contact's profile and carries it between Android components as a Parcelable. The
 * private constructor and writeToParcel read and write the same twelve fields in the same order,
 * and CREATOR rebuilds an instance through that constructor. A new field has to be added at the
 * same position in both methods, or every later field is read from the wrong slot. getShowDesc
 * builds the single description line shown next to the contact's name in lists.
 */
package com.elnoren.mobile.contacts;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A contact as a member of one of the user's groups (gid), or as found among the user's
 * contacts.
 */
public class ContactPersonInfo implements Parcelable {

    /**
     * The fields are declared in the same order as the columns of tb_contact_member after its
     * owner column (gid through attentionTime), so a row maps onto them one to one.
     */
    private int gid;
    private String uid;
    private String puid;
    private String name;
    private int sex;
    private String pic;
    private String fid;
    private String dept;
    private String phone;
    private String email;
    private String schoolname;
    private long attentionTime;

    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public long getAttentionTime() {
        return attentionTime;
    }

    public void setAttentionTime(long attentionTime) {
        this.attentionTime = attentionTime;
    }

    /** The line that describes the contact: school and department. */
    public String getShowDesc() {
        // A null schoolname starts the text as empty. The space goes in only when something
        // already precedes dept. For example, school "A" with dept "B" gives "A B", a null school
        // with dept "B" gives "B", and a null or empty dept leaves just the school or "".
        StringBuilder desc = new StringBuilder(schoolname == null ? "" : schoolname);
        if (dept != null && !dept.isEmpty()) {
            desc.append(desc.length() > 0 ? " " : "").append(dept);
        }
        return desc.toString();
    }

    public ContactPersonInfo() {
    }

    /**
     * The reads must follow writeToParcel exactly: int, then eight strings, then long. Ints and
     * longs are read by position, so a mismatch shifts every later value.
     */
    protected ContactPersonInfo(Parcel in) {
        gid = in.readInt();
        uid = in.readString();
        puid = in.readString();
        name = in.readString();
        sex = in.readInt();
        pic = in.readString();
        fid = in.readString();
        dept = in.readString();
        phone = in.readString();
        email = in.readString();
        schoolname = in.readString();
        attentionTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order defines the parcel layout that the Parcel constructor above reads back.
        dest.writeInt(gid);
        dest.writeString(uid);
        dest.writeString(puid);
        dest.writeString(name);
        dest.writeInt(sex);
        dest.writeString(pic);
        dest.writeString(fid);
        dest.writeString(dept);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(schoolname);
        dest.writeLong(attentionTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ContactPersonInfo> CREATOR = new Creator<ContactPersonInfo>() {
        @Override
        public ContactPersonInfo createFromParcel(Parcel in) {
            return new ContactPersonInfo(in);
        }

        @Override
        public ContactPersonInfo[] newArray(int size) {
            return new ContactPersonInfo[size];
        }
    };
}
