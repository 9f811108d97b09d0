/*
 * A started, unbound service. Each start runs the application's XmppEndPoint.connect on a new
 * thread, because that call does network work that must stay off the main thread. START_STICKY
 * asks the system to recreate the service after it is killed.
 */
package com.lorritor.chat.xmpp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lorritor.chat.ApplicationSetting;

/**
 * Connects the application's XMPP endpoint on a background thread.
 */
public class XmppEndPointService extends Service {

	@Override
	public int onStartCommand(Intent p_intent, int p_flags, int p_startId) {
		final XmppEndPoint w_endPoint = ((ApplicationSetting) getApplicationContext()).getXmppEndPoint();
		new Thread(new Runnable() {
			@Override
			public void run() {
				w_endPoint.connect();
			}
		}).start();
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent p_intent) {
		return null;
	}
}
