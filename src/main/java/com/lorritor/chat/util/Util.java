/*
 * Static helpers for debug logging, the launcher badge, cleaning up input text, locale and device
 * facts, package lookups, a check for su files, and mapping objects to and from org.json. The JSON
 * mapping uses reflection over public non-static fields, keyed by field name. fromJSONObject
 * passes each field to readValue, which calls fromJSONObject again for nested objects and list
 * items.
 */
package com.lorritor.chat.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Util {

	// Where Android keeps su on a rooted device.
	private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
			"/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su"};

	public static void DebugLog(String p_tag, String p_msg, boolean p_enabled) {
		if (p_enabled) {
			Log.d(p_tag, p_msg);
		}
	}

	/** The launcher badge broadcast. */
	public static void setIconBadgeCount(Context p_context, int p_count) {
		// Sends the count together with this package's name and the launcher activity's class name
		// as a broadcast; a launcher that does not listen for this action receives nothing.
		Intent w_intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		w_intent.putExtra("badge_count", p_count);
		w_intent.putExtra("badge_count_package_name", p_context.getPackageName());
		w_intent.putExtra("badge_count_class_name", "com.lorritor.chat.ui.IntroActivity");
		p_context.sendBroadcast(w_intent);
	}

	/** Trims and drops line breaks; mode 0 (nickname) also drops spaces. */
	public static String getStringCheck(String p_str, int p_mode) {
		if (p_str == null) {
			return null;
		}
		String w_str = p_str.replace("\r", "").replace("\n", "").trim();
		// For example, " a b\n" becomes "ab" in mode 0 and "a b" in any other mode; null stays
		// null.
		return p_mode == 0 ? w_str.replace(" ", "") : w_str;
	}

	public static String getFlagCode(Context p_context) {
		// The country part of the current locale, lower-cased by fixed US rules so the device's
		// own case rules do not change it; it is empty when the locale has no country.
		return p_context.getResources().getConfiguration().locale.getCountry().toLowerCase(Locale.US);
	}

	public static String getThisLanguage(Context p_context) {
		return p_context.getResources().getConfiguration().locale.getLanguage();
	}

	public static String getDeviceId(Context p_context) {
		String w_id = Settings.Secure.getString(p_context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Never returns null: a missing id becomes an empty string.
		return w_id == null ? "" : w_id;
	}

	public static String getPhoneNumber(Context p_context) {
		try {
			TelephonyManager w_tm = (TelephonyManager) p_context.getSystemService(Context.TELEPHONY_SERVICE);
			String w_number = w_tm.getLine1Number();
			return w_number == null ? "" : w_number;
		} catch (Exception e) {
			// Any failure, such as a missing permission, gives an empty string, the same as when
			// there is no number.
			return "";
		}
	}

	public static String getAppVersion(Context p_context) {
		try {
			return p_context.getPackageManager().getPackageInfo(p_context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getPhoneInfo() {
		return Build.MODEL + " " + Build.VERSION.RELEASE;
	}

	public static boolean getCheckInstallPackage(Context p_context, String p_package) {
		try {
			// Only whether the lookup throws NameNotFoundException matters; the package info
			// itself is thrown away.
			p_context.getPackageManager().getPackageInfo(p_package, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean getRootingCheck() {
		for (String w_path : SU_PATHS) {
			if (new File(w_path).exists()) {
				// Stops at the first path that exists; only whether the file exists is checked,
				// not what it is.
				return true;
			}
		}
		return false;
	}

	/** Puts each public field of p_object under its own name. */
	public static JSONObject toJSONObject(Object p_object) {
		JSONObject w_json = new JSONObject();
		try {
			for (Field w_field : p_object.getClass().getFields()) {
				// Fields that are null are left out rather than stored as JSON null.
				if (!Modifier.isStatic(w_field.getModifiers()) && w_field.get(p_object) != null) {
					Object w_value = w_field.get(p_object);
					// Primitives, strings, Numbers and Booleans go in unchanged; any other type is
					// turned, recursively, into an object built from its own public fields.
					w_json.put(w_field.getName(), isPlain(w_field.getType()) ? w_value : toJSONObject(w_value));
				}
			}
		} catch (Exception e) {
			// Any reflection or JSON error is rethrown as an unchecked exception, so the caller
			// never gets a half-filled object back.
			throw new IllegalStateException(e);
		}
		return w_json;
	}

	/**
	 * Sets each public field of p_object that p_json holds under the field's name: numbers,
	 * strings, booleans, objects and lists of objects. p_decode URL-decodes the strings.
	 */
	public static <T> T fromJSONObject(T p_object, JSONObject p_json, boolean p_decode) {
		for (Field w_field : p_object.getClass().getFields()) {
			String w_name = w_field.getName();
			// Skips static fields, keys that are missing and keys holding JSON null, so those
			// fields keep the value they already had.
			if (Modifier.isStatic(w_field.getModifiers()) || !p_json.has(w_name) || p_json.isNull(w_name)) {
				continue;
			}
			try {
				w_field.set(p_object, readValue(w_field, p_json, w_name, p_decode));
			} catch (Exception e) {
				// A field that fails to read or convert is logged and skipped; the other fields
				// are still filled, and the same object is returned.
				Log.w("Util", "field " + w_name + ": " + e);
			}
		}
		return p_object;
	}

	private static boolean isPlain(Class<?> p_type) {
		// Tells toJSONObject whether a value can go in as it is or must be turned into a nested
		// object.
		return p_type.isPrimitive() || p_type == String.class || Number.class.isAssignableFrom(p_type) || p_type == Boolean.class;
	}

	private static Object readValue(Field p_field, JSONObject p_json, String p_name, boolean p_decode) throws Exception {
		Class<?> w_type = p_field.getType();
		// The org.json getter that matches the field's declared type reads the value; if it cannot
		// convert the value it throws, and fromJSONObject then skips the field.
		if (w_type == int.class || w_type == Integer.class) {
			return p_json.getInt(p_name);
		} else if (w_type == long.class || w_type == Long.class) {
			return p_json.getLong(p_name);
		} else if (w_type == double.class) {
			return p_json.getDouble(p_name);
		} else if (w_type == boolean.class) {
			return p_json.getBoolean(p_name);
		} else if (w_type == String.class) {
			String w_str = p_json.getString(p_name);
			// With p_decode set, "a%20b" and "a+b" both become "a b".
			return p_decode ? URLDecoder.decode(w_str, "utf-8") : w_str;
		} else if (w_type == ArrayList.class) {
			// Only fields declared exactly as ArrayList get here. The item type comes from the
			// field's generic declaration, so a field declared without a type argument throws at
			// this cast and the caller skips it.
			Class<?> w_item = (Class<?>) ((ParameterizedType) p_field.getGenericType()).getActualTypeArguments()[0];
			JSONArray w_array = p_json.getJSONArray(p_name);
			ArrayList<Object> w_list = new ArrayList<Object>();
			for (int i = 0; i < w_array.length(); i++) {
				// String items are taken as they are, without URL-decoding; any other item type is
				// created with its no-argument constructor and filled from its JSON object.
				w_list.add(w_item == String.class ? w_array.getString(i)
						: fromJSONObject(w_item.newInstance(), w_array.getJSONObject(i), p_decode));
			}
			return w_list;
		}
		// Any type not matched above is created with its no-argument constructor and filled from
		// the nested JSON object stored under the same name.
		return fromJSONObject(w_type.newInstance(), p_json.getJSONObject(p_name), p_decode);
	}
}
