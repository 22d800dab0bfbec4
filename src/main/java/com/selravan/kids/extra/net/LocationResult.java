/*
 * Carries one location report for a terminal: address, times, battery, motion and several
 * coordinate pairs stored as ints. It can be passed through a Parcel. writeToParcel and CREATOR
 * move the same 21 fields in one shared order, and that order must stay matched or each later
 * value lands in the wrong field. equals matches on terminalid only.
 */
package com.selravan.kids.extra.net;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class LocationResult implements Parcelable {
	public String terminalid;
	public String address;
	public int accuracy;
	public String curdatetime;
	public String datetime;
	public int status;

	public int baidulat;
	public int baidulng;
	public int origilat;
	public int origilng;

	/**
	 * 电量
	 */
	public int battery;

	/**
	 * 方向
	 */
	public int direction;

	/**
	 * 速度
	 */
	public float speed;

	/**
	 * 定位方式
	 */
	public int positionmethod;

	/**
	 * 定位类型
	 */
	public int positiontype;

	public int posupdate;

	/**
	 * 卫星数量
	 */
	public int satellitecount;

	/**
	 * 纬度
	 */
	public int googlelat;

	/**
	 * 经度
	 */
	public int googlelng;
	/**
	 * Neither map-library LatLng object is written to the parcel, so both are null in an instance
	 * rebuilt by CREATOR until set again.
	 */
	public LatLng googleLatLng;
	public com.baidu.mapapi.model.LatLng latlng;
	public int batteryBar;

	/**
	 * 手机是运动还是静止
	 */
	public int movetype;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(baidulat);
		dest.writeInt(baidulng);
		dest.writeInt(battery);
		dest.writeString(curdatetime);
		dest.writeString(datetime);
		dest.writeInt(direction);
		dest.writeInt(movetype);
		dest.writeInt(origilat);
		dest.writeInt(origilng);
		dest.writeInt(positionmethod);
		dest.writeInt(positiontype);
		dest.writeInt(posupdate);
		dest.writeInt(satellitecount);
		dest.writeFloat(speed);
		dest.writeInt(status);
		dest.writeString(terminalid);
		dest.writeString(address);
		dest.writeInt(accuracy);
		dest.writeInt(googlelat);
		dest.writeInt(googlelng);
		dest.writeInt(batteryBar);
	}

	/**
	 * Because only terminalid is compared, two reports for the same terminal at different times
	 * and places count as equal.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof LocationResult ? terminalid
				.equals(((LocationResult) o).terminalid) : false;
	}

	/**
	 * Reads into a fresh instance in exactly the order writeToParcel writes.
	 */
	public static final Parcelable.Creator<LocationResult> CREATOR = new Parcelable.Creator<LocationResult>() {
		public LocationResult createFromParcel(Parcel in) {
			LocationResult lr = new LocationResult();
			lr.baidulat = in.readInt();
			lr.baidulng = in.readInt();
			lr.battery = in.readInt();
			lr.curdatetime = in.readString();
			lr.datetime = in.readString();
			lr.direction = in.readInt();
			lr.movetype = in.readInt();
			lr.origilat = in.readInt();
			lr.origilng = in.readInt();
			lr.positionmethod = in.readInt();
			lr.positiontype = in.readInt();
			lr.posupdate = in.readInt();
			lr.satellitecount = in.readInt();
			lr.speed = in.readFloat();
			lr.status = in.readInt();
			lr.terminalid = in.readString();
			lr.address = in.readString();
			lr.accuracy = in.readInt();
			lr.googlelat = in.readInt();
			lr.googlelng = in.readInt();
			lr.batteryBar = in.readInt();
			return lr;
		}

		public LocationResult[] newArray(int size) {
			return null;
		}
	};
}
