package com.lorritor.chat;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.lorritor.chat.data.UserInfo;
import com.lorritor.chat.db.DbManager;
import com.lorritor.chat.network.Net;
import com.lorritor.chat.xmpp.XmppEndPoint;

import java.io.File;

/**
 * The application: it owns the web API client, the local store, the XMPP endpoint, the image
 * loader and the signed-in user.
 */
public class ApplicationSetting extends Application {

	// The web API; on this machine the replacement in stubs/server.
	public static String URL = "http://127.0.0.1:18080";
	// The package name, also used for resource look-ups by name.
	public static String DEBUG_MAIN_TAG = "com.lorritor.chat";

	public int sortSex;
	public int sortLocal;
	public int sortSorting;

	// Quiet hours for the notification sound.
	public int m_TimeS_h = 0;
	public int m_TimeS_m = 0;
	public int m_TimeE_h = 23;
	public int m_TimeE_m = 59;

	private Net m_Net;
	private DbManager m_DbManager;
	private XmppEndPoint m_XmppEndPoint;
	private RequestQueue m_RequestQueue;
	private ImageLoader m_ImageLoader;
	private UserInfo m_Me;

	@Override
	public void onCreate() {
		super.onCreate();
		m_Me = UserInfo.load(this);
		m_Net = new Net();
		m_DbManager = new DbManager(this);
		m_XmppEndPoint = new XmppEndPoint(this);
		m_RequestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
		m_RequestQueue.start();
		m_ImageLoader = new ImageLoader(m_RequestQueue, new ImageLoader.ImageCache() {
			private final LruCache<String, Bitmap> m_Cache = new LruCache<String, Bitmap>(20);

			@Override
			public Bitmap getBitmap(String p_url) {
				return m_Cache.get(p_url);
			}

			@Override
			public void putBitmap(String p_url, Bitmap p_bitmap) {
				m_Cache.put(p_url, p_bitmap);
			}
		});
	}

	public Net getWeb() {
		return m_Net;
	}

	public UserInfo getMe() {
		return m_Me;
	}

	public DbManager getDbManager() {
		return m_DbManager;
	}

	public XmppEndPoint getXmppEndPoint() {
		return m_XmppEndPoint;
	}

	public ImageLoader getImageLoader() {
		return m_ImageLoader;
	}

	// The store's key; no store is bound here.
	public String getInapp() {
		return "";
	}

	// No push or referrer service here: these answer what is stored, else "".
	public String getGcmToken() {
		return getStored("GcmToken");
	}

	public String getReferrerClass() {
		return getStored("ReferrerClass");
	}

	public String getReferrerId() {
		return getStored("ReferrerId");
	}

	public String getReferrerCode() {
		return getStored("ReferrerCode");
	}

	private String getStored(String p_key) {
		return getSharedPreferences("UserInfo", Activity.MODE_PRIVATE).getString(p_key, "");
	}
}
