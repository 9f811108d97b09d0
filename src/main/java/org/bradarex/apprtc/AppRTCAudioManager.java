/*
 * For a call, saves the AudioManager mode, speakerphone state and microphone mute state, then
 * switches to communication mode with the speaker on and the microphone live. close puts all three
 * back. The initialized flag makes repeated init or close calls do nothing. Each setter runs the
 * change listener only when the state actually changes.
 */
package org.bradarex.apprtc;

import android.content.Context;
import android.media.AudioManager;

/**
 * Drives AudioManager for a call: communication mode while open, microphone mute and
 * speakerphone on demand; close restores what it found.
 */
public class AppRTCAudioManager {

	private final AudioManager audioManager;
	private final Runnable onStateChangeListener;
	private boolean initialized = false;
	/**
	 * Holds MODE_INVALID until init saves the real mode.
	 */
	private int savedAudioMode = AudioManager.MODE_INVALID;
	private boolean savedIsSpeakerPhoneOn = false;
	private boolean savedIsMicrophoneMute = false;

	public static AppRTCAudioManager create(Context context, Runnable deviceStateChangeListener) {
		return new AppRTCAudioManager(context, deviceStateChangeListener);
	}

	private AppRTCAudioManager(Context context, Runnable deviceStateChangeListener) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		onStateChangeListener = deviceStateChangeListener;
	}

	public void init() {
		if (initialized) {
			return;
		}
		// Saved before anything is changed, so close restores the device's own state rather than
		// the call's.
		savedAudioMode = audioManager.getMode();
		savedIsSpeakerPhoneOn = audioManager.isSpeakerphoneOn();
		savedIsMicrophoneMute = audioManager.isMicrophoneMute();
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		setSpeakerphoneOn(true);
		setMicrophoneMute(false);
		initialized = true;
	}

	public void close() {
		if (!initialized) {
			return;
		}
		setSpeakerphoneOn(savedIsSpeakerPhoneOn);
		setMicrophoneMute(savedIsMicrophoneMute);
		// The mode is restored last, after the speaker and mute settings.
		audioManager.setMode(savedAudioMode);
		initialized = false;
	}

	public void setSpeakerphoneOn(boolean on) {
		// Checking first means the listener fires only on a real change; for example, init on a
		// device whose speaker is already on triggers no callback for the speaker.
		if (audioManager.isSpeakerphoneOn() != on) {
			audioManager.setSpeakerphoneOn(on);
			onStateChangeListener.run();
		}
	}

	public void setMicrophoneMute(boolean on) {
		if (audioManager.isMicrophoneMute() != on) {
			audioManager.setMicrophoneMute(on);
			onStateChangeListener.run();
		}
	}
}
