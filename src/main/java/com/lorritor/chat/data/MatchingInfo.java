package com.lorritor.chat.data;

/**
 * One blind-date candidate of Net.MatchingList.
 */
public class MatchingInfo {

	public int UserId;
	public String NickName = "";
	public String ImageUrl = "";
	public int Sex;
	public int Age;
	public String FlagCode = "";
	public String Motto = "";
	public int VipLevel;
	public com.lorritor.chat.data.UserInfo UserInfo;
}
