/*
 * Shows the in-call control bar and passes its taps on. Hang-up, camera-switch and scaling taps
 * reach the host activity through OnCallEvents, which onAttach casts the activity to. Mute and
 * speakerphone taps go directly to an audio manager that onCreateView creates and onDestroy
 * closes. onStart fills the contact label from the fragment arguments and hides the camera switch
 * for audio-only calls.
 */
package org.bradarex.apprtc;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorritor.chat.R;

import org.webrtc.VideoRendererGui;

public class CallFragment extends Fragment
{
	// The inflated control layout.
	private View controlView;
	// Controls
	private TextView contactView;
	private ImageButton disconnectButton;
	private ImageButton cameraSwitchButton;
	private ImageButton videoScalingButton;
	private ImageButton micButton;
	private ImageButton speakButton;

	private boolean videoCallEnabled = true;

	private VideoRendererGui.ScalingType scalingType;

	/**
	 * Set in onAttach; the disconnect, camera and scaling listeners call it without a null check.
	 */
	private OnCallEvents callEvents;

	private AppRTCAudioManager audioManager = null;
	/**
	 * Mirrors the mute state last sent. It starts false, so the first tap mutes the microphone.
	 */
	private boolean micBool = false;
	/**
	 * Starts true, so the first tap sends false and turns the speakerphone off.
	 */
	private boolean speakBool = true;

	// OnCallEvents interface for CallFragment activity.
	public static interface OnCallEvents {
		public void onCallHangUp();
		public void onCameraSwitch();
		public void onVideoScalingSwitch(VideoRendererGui.ScalingType scalingType);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		controlView = inflater.inflate(R.layout.fragment_call, container, false);

		// Create UI controls.
		contactView = (TextView) controlView.findViewById(R.id.call_txt_contact);
		disconnectButton = (ImageButton) controlView.findViewById(R.id.call_btn_disconnect);
		cameraSwitchButton = (ImageButton) controlView.findViewById(R.id.call_btn_camera_switch);
		videoScalingButton = (ImageButton) controlView.findViewById(R.id.call_btn_scaling);

		// A new manager is created and initialised on every view creation. The one of an earlier
		// view is released first, and the last in onDestroy.
		if (audioManager != null) {
			audioManager.close();
		}
		audioManager = AppRTCAudioManager.create(this.getActivity(), new Runnable() {
			@Override
			public void run() {
			}
		});
		audioManager.init();

		micButton = (ImageButton) controlView.findViewById(R.id.call_btn_mic);

		speakButton = (ImageButton) controlView.findViewById(R.id.call_btn_speaker);

		// Each tap flips micBool and pushes the new value, so the toggle state lives only in this
		// field and starts over with a new fragment instance.
		micButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("CallFragment", "micBtn Push!!!!!!!!");
				if (micBool) {
					micBool = false;
				} else {
					micBool = true;
				}

				audioManager.setMicrophoneMute(micBool);
			}
		});

		speakButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("CallFragment", "speakBtn Push!!!!!!!!");
				if (speakBool) {
					speakBool = false;
				} else {
					speakBool = true;
				}

				audioManager.setSpeakerphoneOn(speakBool);
			}
		});

		// Add buttons click events.
		disconnectButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				callEvents.onCallHangUp();
			}
		});

		cameraSwitchButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				callEvents.onCameraSwitch();
			}
		});

		videoScalingButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Example: from the initial FILL, a tap shows btn_scaling_fit, selects FIT and
				// reports FIT; the next tap reverses all three.
				if (scalingType == VideoRendererGui.ScalingType.SCALE_ASPECT_FILL)
				{
					videoScalingButton.setBackgroundResource(R.drawable.btn_scaling_fit);
					scalingType = VideoRendererGui.ScalingType.SCALE_ASPECT_FIT;
				}
				else
				{
					videoScalingButton.setBackgroundResource(R.drawable.btn_scaling_fill);
					scalingType = VideoRendererGui.ScalingType.SCALE_ASPECT_FILL;
				}
				callEvents.onVideoScalingSwitch(scalingType);
			}
		});
		// Set after the listeners are attached but before any tap can run, so the first tap moves
		// to FIT.
		scalingType = VideoRendererGui.ScalingType.SCALE_ASPECT_FILL;

		return controlView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (audioManager != null) {
			audioManager.close();
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Without arguments, the label keeps its layout text and videoCallEnabled keeps its last
		// value, which is true at first.
		Bundle args = getArguments();
		if (args != null) {
			String contactName = args.getString("org.bradarex.apprtc.ROOMID");
			contactView.setText(contactName);
			videoCallEnabled = args.getBoolean("org.bradarex.apprtc.VIDEO_CALL", true);
		}
		if (!videoCallEnabled)
		{
			// INVISIBLE keeps the button's space in the layout; nothing in this class shows it
			// again.
			cameraSwitchButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement OnCallEvents.
		callEvents = (OnCallEvents) activity;
	}
}
