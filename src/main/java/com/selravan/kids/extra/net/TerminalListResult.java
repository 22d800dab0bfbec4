/*
 * Carries one watch entry of the account's terminal list and lets it cross Android component
 * boundaries as a Parcel.
 */
package com.selravan.kids.extra.net;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One watch of the account's terminal list.
 */
public class TerminalListResult implements Parcelable {
	public String terminalid;
	public String userterminalid;
	public Icon icon;
	public int msgCount;
	public int chatMsgCount;

	/** The watch's indicator counts. */
	public static class Icon {
		public int fencing;
		public int alarm;
		public int silence;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only these four fields travel, in this order; createFromParcel must read them back in
		// the same order or every later value is shifted.
		dest.writeString(terminalid);
		dest.writeString(userterminalid);
		dest.writeInt(msgCount);
		dest.writeInt(chatMsgCount);
	}

	public static final Parcelable.Creator<TerminalListResult> CREATOR = new Parcelable.Creator<TerminalListResult>() {
		public TerminalListResult createFromParcel(Parcel in) {
			TerminalListResult result = new TerminalListResult();
			result.terminalid = in.readString();
			result.userterminalid = in.readString();
			result.msgCount = in.readInt();
			result.chatMsgCount = in.readInt();
			return result;
		}

		public TerminalListResult[] newArray(int size) {
			return new TerminalListResult[size];
		}
	};
}
