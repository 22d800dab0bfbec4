/*
 * Holds one detach-notice setting: an id, begin and end times as strings, an open state and a week
 * value as ints. It can be passed through a Parcel.
 */
package com.selravan.kids.extra.net;

import android.os.Parcel;
import android.os.Parcelable;

public class QueryDetachNoticeResult implements Parcelable {
	/**
	 * 脱离关注ID
	 */
	public String detachId;
	
	/**
	 * 开始时间
	 */
	public String beginTime;
	/**
	 * 结束时间
	 */
	public String endTime;
	
	/**
	 * 脱离关注开启状态
	 */
	public int isOpen;
	
	public int week;
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the five fields in the order CREATOR reads them (id, begin, end, isOpen, week). A new
	 * field has to go in at the same place in both methods.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(detachId);
		dest.writeString(beginTime);
		dest.writeString(endTime);
		dest.writeInt(isOpen);
		dest.writeInt(week);
	}
	
	public static final Parcelable.Creator<QueryDetachNoticeResult> CREATOR = new Parcelable.Creator<QueryDetachNoticeResult>()
    {  
        public QueryDetachNoticeResult createFromParcel(Parcel in) {
        	QueryDetachNoticeResult qdr = new QueryDetachNoticeResult();
        	qdr.detachId = in.readString();
        	qdr.beginTime = in.readString();
        	qdr.endTime = in.readString();
        	qdr.isOpen = in.readInt();
        	qdr.week = in.readInt();
			return qdr;  
        }  
  
        public QueryDetachNoticeResult[] newArray(int size) {  
            return null;  
        }  
    }; 
}
