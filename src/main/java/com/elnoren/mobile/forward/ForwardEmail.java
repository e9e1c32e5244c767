/*
 * Parcelable for an email: a subject, content, and three address arrays for recipients, copies and
 * blind copies. writeToParcel writes the two strings and then the three arrays, and the Parcel
 * constructor reads them back in the same order. The fields have package access, so classes in
 * this package can read them directly as well as through the accessors.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

public class ForwardEmail implements Parcelable {

    String subject;            //主题
    String content;            //内容
    String[] addressRecievers; //收件人的email地址列表
    String[] addressCopyTos;   //抄送人的email地址列表
    String[] addressSecretTo;//暗送人的email地址列表


    public String[] getAddressCopyTos() {
        return addressCopyTos;
    }

    public void setAddressCopyTos(String[] addressCopyTos) {
        this.addressCopyTos = addressCopyTos;
    }

    public String[] getAddressRecievers() {
        return addressRecievers;
    }

    public void setAddressRecievers(String[] addressRecievers) {
        this.addressRecievers = addressRecievers;
    }

    public String[] getAddressSecretTo() {
        return addressSecretTo;
    }

    public void setAddressSecretTo(String[] addressSecretTo) {
        this.addressSecretTo = addressSecretTo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This field order must match the Parcel constructor, or the arrays would be read into the
     * wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.subject);
        dest.writeString(this.content);
        // writeStringArray records a null array so that createStringArray can return null for it.
        dest.writeStringArray(this.addressRecievers);
        dest.writeStringArray(this.addressCopyTos);
        dest.writeStringArray(this.addressSecretTo);
    }

    public ForwardEmail() {
    }

    protected ForwardEmail(Parcel in) {
        this.subject = in.readString();
        this.content = in.readString();
        // createStringArray returns null for an array written as null, so each address field may
        // be null after unparceling.
        this.addressRecievers = in.createStringArray();
        this.addressCopyTos = in.createStringArray();
        this.addressSecretTo = in.createStringArray();
    }

    /**
     * Parcelable requires a public static field named CREATOR; its position in the class does not
     * matter.
     */
    public static final Parcelable.Creator<ForwardEmail> CREATOR = new Parcelable.Creator<ForwardEmail>() {
        @Override
        public ForwardEmail createFromParcel(Parcel source) {
            return new ForwardEmail(source);
        }

        @Override
        public ForwardEmail[] newArray(int size) {
            return new ForwardEmail[size];
        }
    };
}
