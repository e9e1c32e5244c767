/*
 * Parcelable response holder with a numeric result code, a list of TopicFolder, a message and an
 * error message. getMsg and setMsg read and write the message field.
 */
package com.elnoren.mobile.group.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.TopicFolder;

import java.util.List;

public class TopicFolderListResult implements Parcelable {
	private int result;
	private List<TopicFolder> data;
	private String message;
	private String errorMsg;
	
	public static final Parcelable.Creator<TopicFolderListResult> CREATOR = new Parcelable.Creator<TopicFolderListResult>() {
        public TopicFolderListResult createFromParcel(Parcel source) {
            return new TopicFolderListResult(source);
        }
        public TopicFolderListResult[] newArray(int size) {
            return new TopicFolderListResult[size];
        }
    };
    
    /**
     * Reads fields in the order writeToParcel writes them. createTypedArrayList rebuilds each
     * folder through TopicFolder.CREATOR, and a null list written by writeTypedList comes back as
     * null.
     */
    protected TopicFolderListResult(Parcel in) {
    	this.result = in.readInt();
    	this.data = in.createTypedArrayList(TopicFolder.CREATOR);
    	this.message = in.readString();
    	this.errorMsg = in.readString();
    }
    
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(this.result);
		out.writeTypedList(this.data);
		out.writeString(this.message);
		out.writeString(this.errorMsg);
	}
	
	public int describeContents() {
		return 0;
	}

	public String getMsg() {
		return message;
	}

	public void setMsg(String msg) {
		this.message = msg;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public List<TopicFolder> getData() {
		return data;
	}

	public void setData(List<TopicFolder> topicFolders) {
		this.data = topicFolders;
	}
}
