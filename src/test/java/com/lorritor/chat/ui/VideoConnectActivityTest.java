/*
 * Drives VideoConnectActivity for a call to user 1003 and checks the contact label, the hang-up
 * result, the audio routing and the WebRTC renderer settings; this class starts no servers. call
 * builds a fresh, fully set-up activity for each test. The audio and renderer checks read the
 * AudioManager and the static VideoRendererGui state that the buttons change.
 */
package com.lorritor.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import com.lorritor.chat.AppDriver;
import com.lorritor.chat.R;
import com.lorritor.chat.data.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.webrtc.VideoRendererGui;

@RunWith(RobolectricTestRunner.class)
public class VideoConnectActivityTest {

	/**
	 * Each call returns a new activity that setup() has already created, started and resumed.
	 */
	private static ActivityController<VideoConnectActivity> call() {
		UserInfo w_user = new UserInfo();
		w_user.UserId = 1003;
		w_user.NickName = "Emily";
		Intent w_intent = new Intent(AppDriver.app(), VideoConnectActivity.class).putExtra("user", w_user).putExtra("SendCall", true);
		return Robolectric.buildActivity(VideoConnectActivity.class, w_intent).setup();
	}

	@Test
	public void callScreenIsLabelledWithTheUserAndHangUpReturnsThem() {
		VideoConnectActivity w_screen = call().get();
		assertEquals("Emily", ((TextView) w_screen.findViewById(R.id.call_txt_contact)).getText().toString());
		assertEquals(View.VISIBLE, w_screen.findViewById(R.id.call_btn_camera_switch).getVisibility());

		// Hang-up finishes with RESULT_OK, returns the same user as ToUser, and sets RandomType to
		// 0.
		w_screen.findViewById(R.id.call_btn_disconnect).performClick();
		assertTrue(w_screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(w_screen).getResultCode());
		assertEquals(1003, ((UserInfo) shadowOf(w_screen).getResultIntent().getSerializableExtra("ToUser")).UserId);
		assertEquals(0, shadowOf(w_screen).getResultIntent().getIntExtra("RandomType", -1));
	}

	@Test
	public void micAndSpeakerDriveTheAudioManagerUntilTheCallCloses() {
		AudioManager w_audio = (AudioManager) AppDriver.app().getSystemService(Context.AUDIO_SERVICE);
		ActivityController<VideoConnectActivity> w_controller = call();
		VideoConnectActivity w_screen = w_controller.get();
		// Setup alone puts audio into communication mode with the speaker on.
		assertEquals(AudioManager.MODE_IN_COMMUNICATION, w_audio.getMode());
		assertTrue(w_audio.isSpeakerphoneOn());

		// Each button flips its state once, leaving the mic muted and the speaker off.
		w_screen.findViewById(R.id.call_btn_mic).performClick();
		w_screen.findViewById(R.id.call_btn_speaker).performClick();
		assertTrue(w_audio.isMicrophoneMute());
		assertFalse(w_audio.isSpeakerphoneOn());

		// Destroy restores normal mode and unmutes the mic; the speaker state after closing is not
		// checked.
		w_controller.pause().stop().destroy();
		assertEquals(AudioManager.MODE_NORMAL, w_audio.getMode());
		assertFalse(w_audio.isMicrophoneMute());
	}

	@Test
	public void scalingAndCameraSwitchReachTheRenderer() {
		VideoConnectActivity w_screen = call().get();
		View w_scaling = w_screen.findViewById(R.id.call_btn_scaling);
		// The first click selects aspect fit along with its drawable, and the second goes back to
		// aspect fill.
		w_scaling.performClick();
		assertEquals(VideoRendererGui.ScalingType.SCALE_ASPECT_FIT, VideoRendererGui.getScalingType());
		assertEquals(R.drawable.btn_scaling_fit, shadowOf(w_scaling.getBackground()).getCreatedFromResId());
		w_scaling.performClick();
		assertEquals(VideoRendererGui.ScalingType.SCALE_ASPECT_FILL, VideoRendererGui.getScalingType());

		// Comparing with the value before the click keeps the check valid whichever camera is in
		// use at start.
		boolean w_front = VideoRendererGui.isFrontCamera();
		w_screen.findViewById(R.id.call_btn_camera_switch).performClick();
		assertEquals(!w_front, VideoRendererGui.isFrontCamera());
	}
}
