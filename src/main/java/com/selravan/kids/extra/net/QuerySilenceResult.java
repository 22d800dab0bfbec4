/*
 * Holds one silence period: an id, begin and end times as strings, and isopen and week as ints. It
 * can be passed through a Parcel.
 */
package com.selravan.kids.extra.net;

import android.os.Parcel;
import android.os.Parcelable;

public class QuerySilenceResult implements Parcelable {
	public String silenceid;
	public String begintime;
	public String endtime;
	
	public int isopen;
	public int week;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order is silenceid, begintime, endtime, isopen, week, which is the same order CREATOR
	 * reads; the two must change together.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(silenceid);
		dest.writeString(begintime);
		dest.writeString(endtime);
		dest.writeInt(isopen);
		dest.writeInt(week);
	}
	public static final Parcelable.Creator<QuerySilenceResult> CREATOR = new Parcelable.Creator<QuerySilenceResult>()
    {  
        public QuerySilenceResult createFromParcel(Parcel in) {  
        	QuerySilenceResult qsr = new QuerySilenceResult(); 
        	qsr.silenceid = in.readString();
        	qsr.begintime = in.readString();
        	qsr.endtime = in.readString();
        	qsr.isopen = in.readInt();
        	qsr.week = in.readInt();
            return qsr;  
        }  
  
        public QuerySilenceResult[] newArray(int size) {  
            return null;  
        }  
    }; 
}
