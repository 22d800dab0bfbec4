package com.selravan.kids.extra.register;

import java.io.Serializable;

/**
 * The child's and the watch's details that SetWeightAndHeightActivity collects ("userinfo" extra).
 */
public class UserInfo implements Serializable {
	public String imei;
	/** 0 girl, 1 boy. */
	public int gender;
	public int weight;
	public int height;
	public String relation;
	public String picPath;
	public String nickName;
	public String phoneNumber;
}
