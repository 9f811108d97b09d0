package com.lorritor.chat.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.lorritor.chat.util.Util;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user as the web API and the chat packets carry it. The signed-in user (getMe) also keeps its
 * settings here and is saved in the "UserInfo" preferences.
 */
public class UserInfo implements Serializable {

	public int UserId;
	public String NickName = "";
	public String ImageUrl = "";
	public int Sex;
	public int Age;
	public int Heart;
	public int Coin;
	public int CallHeart;
	public int Local;
	public String Local1 = "";
	public String Latitude = "";
	public String Longitude = "";
	public String FlagCode = "";
	public String Motto = "";
	public String Job = "";
	public int VideoState;
	public int VideoTollFreeState;
	public int VipLevel;
	public String VipLevelDate = "";
	public int Confirm;
	public int Category;
	public int ChatStatus;
	public boolean NewUser;
	public String SignupType = "";
	public int Notification = 1;
	public int NotiSound = 1;
	public int NotiVibration = 1;
	public String Reg_time = "";

	public UserInfo() {
	}

	public void save(Context p_context) {
		SharedPreferences w_sp = p_context.getSharedPreferences("UserInfo", Activity.MODE_PRIVATE);
		w_sp.edit().putString("Me", toJSONObject().toString()).commit();
	}

	public static UserInfo load(Context p_context) {
		String w_strMe = p_context.getSharedPreferences("UserInfo", Activity.MODE_PRIVATE).getString("Me", null);
		try {
			return w_strMe == null ? new UserInfo() : fromJSONObject(new JSONObject(w_strMe));
		} catch (JSONException e) {
			return new UserInfo();
		}
	}

	public JSONObject toJSONObject() {
		return Util.toJSONObject(this);
	}

	public static UserInfo fromJSONObject(JSONObject p_json) {
		return Util.fromJSONObject(new UserInfo(), p_json, false);
	}

	/** The variant for packets whose strings are URL-encoded. */
	public static UserInfo fromJSONObjectDecode(JSONObject p_json) {
		return Util.fromJSONObject(new UserInfo(), p_json, true);
	}
}
