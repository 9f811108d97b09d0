package com.lorritor.chat.data;

/**
 * One conversation of the local store: the partner, the last text and the unread count.
 */
public class MsgUserListInfo {

	public int UserId;
	public String ImageUrl;
	public String NickName;
	public int Sex;
	public long Time;
	public String LastMsg;
	public int VipLevel;
	public int Friend;
	public int UnreadCount;
}
