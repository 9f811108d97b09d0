package com.lorritor.chat.data;

/**
 * One popup of Net.Popupimg: its picture and the link it opens.
 */
public class PopupInfo {

	public String imgsrc = "";
	public String link = "";
}
