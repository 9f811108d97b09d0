package com.lorritor.chat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorritor.chat.data.MsgUserListInfo;

import java.util.ArrayList;

/**
 * The local store: every chat message, and one row per conversation partner with its friend
 * flags and the time a message to it was paid for.
 */
public class DbManager extends SQLiteOpenHelper {

	private static final String DB_NAME = "lorritor_chat.db";
	private static final int DB_VERSION = 1;

	public DbManager(Context p_context) {
		super(p_context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase p_db) {
		p_db.execSQL("CREATE TABLE message (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, msg TEXT, time INTEGER,"
				+ " send INTEGER, read INTEGER, type INTEGER)");
		p_db.execSQL("CREATE TABLE msg_user (user_id INTEGER PRIMARY KEY, image TEXT, nickname TEXT, sex INTEGER, time INTEGER,"
				+ " last_msg TEXT, vip INTEGER, heart_time INTEGER DEFAULT 0, friend INTEGER DEFAULT 0, friend_add INTEGER DEFAULT 0,"
				+ " read INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase p_db, int p_oldVersion, int p_newVersion) {
	}

	/** p_send is 1 for a message sent by me, 0 for one received. */
	public void addMessage(int p_UserId, String p_Msg, long p_Time, int p_send, int p_read, int p_type) {
		ContentValues w_values = new ContentValues();
		w_values.put("user_id", p_UserId);
		w_values.put("msg", p_Msg);
		w_values.put("time", p_Time);
		w_values.put("send", p_send);
		w_values.put("read", p_read);
		w_values.put("type", p_type);
		getWritableDatabase().insert("message", null, w_values);
	}

	/** The messages with a user, oldest first. */
	public Cursor getMessageList(int p_UserId) {
		return getReadableDatabase().rawQuery("SELECT _id, msg, time, send FROM message WHERE user_id = ? ORDER BY time, _id",
				new String[] {String.valueOf(p_UserId)});
	}

	public void addMsgUser(int p_UserId, String p_ImageUrl, String p_NickName, int p_Sex, long p_Time, String p_LastMsg,
			boolean p_ReadCheck, int p_VipLevel) {
		updateMsgUser(p_UserId, msgUserValues(p_ImageUrl, p_NickName, p_Sex, p_Time, p_LastMsg, p_ReadCheck, p_VipLevel));
	}

	public void addMsgUserHeartTime(int p_UserId, String p_ImageUrl, String p_NickName, int p_Sex, long p_Time, String p_LastMsg,
			boolean p_ReadCheck, int p_VipLevel, long p_HeartTime) {
		ContentValues w_values = msgUserValues(p_ImageUrl, p_NickName, p_Sex, p_Time, p_LastMsg, p_ReadCheck, p_VipLevel);
		w_values.put("heart_time", p_HeartTime);
		updateMsgUser(p_UserId, w_values);
	}

	private static ContentValues msgUserValues(String p_ImageUrl, String p_NickName, int p_Sex, long p_Time, String p_LastMsg,
			boolean p_ReadCheck, int p_VipLevel) {
		ContentValues w_values = new ContentValues();
		w_values.put("image", p_ImageUrl);
		w_values.put("nickname", p_NickName);
		w_values.put("sex", p_Sex);
		w_values.put("time", p_Time);
		w_values.put("last_msg", p_LastMsg);
		w_values.put("read", p_ReadCheck ? 1 : 0);
		w_values.put("vip", p_VipLevel);
		return w_values;
	}

	public boolean isMsgHeartTime(int p_UserId) {
		return getUserColumn(p_UserId, "heart_time") > 0;
	}

	public void addFriendUser(int p_UserId, int p_isFriend) {
		setUserColumn(p_UserId, "friend", p_isFriend);
	}

	public void removeFriendUser(int p_UserId) {
		addFriendUser(p_UserId, 0);
	}

	public int isFriendUser(int p_UserId) {
		return (int) getUserColumn(p_UserId, "friend");
	}

	/** Set when the user added me as a friend. */
	public int getFriendAddMsg(int p_UserId) {
		return (int) getUserColumn(p_UserId, "friend_add");
	}

	public void setFriendAddMsg(int p_UserId) {
		setFriendAddMsg(p_UserId, 1);
	}

	public void setFriendAddMsg(int p_UserId, int p_Flag) {
		setUserColumn(p_UserId, "friend_add", p_Flag);
	}

	/** p_Select 0: every conversation, 1: those with friends; newest first. */
	public ArrayList<MsgUserListInfo> getMsgUserList(int p_Select) {
		ArrayList<MsgUserListInfo> w_list = new ArrayList<MsgUserListInfo>();
		Cursor w_cursor = getReadableDatabase().rawQuery("SELECT u.user_id, u.image, u.nickname, u.sex, u.time, u.last_msg, u.vip, u.friend,"
				+ " (SELECT COUNT(*) FROM message m WHERE m.user_id = u.user_id AND m.send = 0 AND m.read = 0)"
				+ " FROM msg_user u WHERE u.time IS NOT NULL AND u.friend >= ? ORDER BY u.time DESC",
				new String[] {String.valueOf(p_Select == 1 ? 1 : 0)});
		try {
			while (w_cursor.moveToNext()) {
				MsgUserListInfo w_info = new MsgUserListInfo();
				w_info.UserId = w_cursor.getInt(0);
				w_info.ImageUrl = w_cursor.getString(1);
				w_info.NickName = w_cursor.getString(2);
				w_info.Sex = w_cursor.getInt(3);
				w_info.Time = w_cursor.getLong(4);
				w_info.LastMsg = w_cursor.getString(5);
				w_info.VipLevel = w_cursor.getInt(6);
				w_info.Friend = w_cursor.getInt(7);
				w_info.UnreadCount = w_cursor.getInt(8);
				w_list.add(w_info);
			}
		} finally {
			w_cursor.close();
		}
		return w_list;
	}

	/** Marks the received messages read: of friends for tab 1, else all. */
	public void setAllRead(int p_Select) {
		ContentValues w_values = new ContentValues();
		w_values.put("read", 1);
		if (p_Select == 1) {
			getWritableDatabase().update("message", w_values, "read = 0 AND user_id IN (SELECT user_id FROM msg_user WHERE friend > ?)",
					new String[] {"0"});
		} else {
			getWritableDatabase().update("message", w_values, "read = ?", new String[] {"0"});
		}
	}

	public void setAllDeleteMessage() {
		getWritableDatabase().delete("message", null, null);
		ContentValues w_values = new ContentValues();
		w_values.putNull("time");
		w_values.putNull("last_msg");
		w_values.put("heart_time", 0);
		getWritableDatabase().update("msg_user", w_values, null, null);
	}

	public boolean getNewMsgCheck() {
		return getNewMsgCount() > 0;
	}

	public int getNewMsgCount() {
		Cursor w_cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM message WHERE send = ? AND read = ?", new String[] {"0", "0"});
		try {
			return w_cursor.moveToFirst() ? w_cursor.getInt(0) : 0;
		} finally {
			w_cursor.close();
		}
	}

	private void updateMsgUser(int p_UserId, ContentValues p_values) {
		SQLiteDatabase w_db = getWritableDatabase();
		if (w_db.update("msg_user", p_values, "user_id = ?", new String[] {String.valueOf(p_UserId)}) == 0) {
			p_values.put("user_id", p_UserId);
			w_db.insert("msg_user", null, p_values);
		}
	}

	private void setUserColumn(int p_UserId, String p_column, int p_value) {
		ContentValues w_values = new ContentValues();
		w_values.put(p_column, p_value);
		updateMsgUser(p_UserId, w_values);
	}

	private long getUserColumn(int p_UserId, String p_column) {
		Cursor w_cursor = getReadableDatabase().query("msg_user", new String[] {p_column}, "user_id = ?",
				new String[] {String.valueOf(p_UserId)}, null, null, null);
		try {
			return w_cursor.moveToFirst() ? w_cursor.getLong(0) : 0;
		} finally {
			w_cursor.close();
		}
	}
}
