package com.lorritor.chat.xmpp;

/**
 * Told when the drawer's notification, sound, vibration or video switches change.
 */
public interface SettingsListener {
	void onSettingsNoti();

	void onSettingsSound();

	void onSettingsVibration();

	void onSettingsVideo();
}
