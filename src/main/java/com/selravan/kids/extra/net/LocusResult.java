/*
 * Holds one point of a track: time, battery, motion, address and three coordinate pairs as ints.
 * Each point links to its neighbours through pre and next. writeToParcel and CREATOR move the same
 * 17 fields in one shared order, which must be kept in step when fields change.
 */
package com.selravan.kids.extra.net;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class LocusResult implements Parcelable {
	public String dateTime;
	public int battery;
	public int direction;
	public int origilat;
	public int origilng;
	public int positionmethod;
	public int satellitecount;
	public float speed;
	public String address;
	public int movetype;
	public int batteryBar;
	public int positiontype;
	public boolean isFirst;

	/**
	 * This field is not parcelled, so an instance built by CREATOR starts again at 361 through
	 * this initializer.
	 */
	public float rotate = 361;

	/**
	 * 纬度
	 */
	public int googlelat;

	/**
	 * 经度
	 */
	public int googlelng;
	public LatLng googleLatLng;

	public int accuracy;
	/**
	 * 纬度
	 */
	public int baidulat;

	/**
	 * 经度
	 */
	public int baidulng;
	/**
	 * Like googleLatLng, this object is not parcelled and comes back null.
	 */
	public com.baidu.mapapi.model.LatLng latlng;

	/**
	 * The neighbour links and isFirst are left out of the parcel, so a rebuilt point stands alone
	 * with isFirst false.
	 */
	public LocusResult pre;
	public LocusResult next;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(address);
		dest.writeInt(baidulat);
		dest.writeInt(baidulng);
		dest.writeInt(battery);
		dest.writeString(dateTime);
		dest.writeInt(direction);
		dest.writeInt(origilat);
		dest.writeInt(origilng);
		dest.writeInt(positiontype);
		dest.writeInt(positionmethod);
		dest.writeInt(satellitecount);
		dest.writeFloat(speed);
		dest.writeInt(movetype);
		dest.writeInt(accuracy);
		dest.writeInt(googlelat);
		dest.writeInt(googlelng);
		dest.writeInt(batteryBar);
	}

	public static final Parcelable.Creator<LocusResult> CREATOR = new Parcelable.Creator<LocusResult>() {
		public LocusResult createFromParcel(Parcel in) {
			LocusResult l = new LocusResult();
			l.address = in.readString();
			l.baidulat = in.readInt();
			l.baidulng = in.readInt();
			l.battery = in.readInt();
			l.dateTime = in.readString();
			l.direction = in.readInt();
			l.origilat = in.readInt();
			l.origilng = in.readInt();
			l.positiontype = in.readInt();
			l.positionmethod = in.readInt();
			l.satellitecount = in.readInt();
			l.speed = in.readFloat();
			l.movetype = in.readInt();
			l.accuracy = in.readInt();
			l.googlelat = in.readInt();
			l.googlelng = in.readInt();
			l.batteryBar = in.readInt();
			return l;
		}

		public LocusResult[] newArray(int size) {
			return null;
		}
	};
}
