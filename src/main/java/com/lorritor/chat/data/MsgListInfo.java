package com.lorritor.chat.data;

/**
 * One received chat message, as MessagListener.onNewMessage reports it.
 */
public class MsgListInfo {

	public int UserId;
	public String Msg;
	public long Time;
}
