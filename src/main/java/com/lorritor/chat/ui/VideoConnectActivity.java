/*
 * Hosts a video call. onCreate reads the peer UserInfo and an optional room id from the intent,
 * adds CallFragment once, and registers with the XMPP endpoint for video state only when the call
 * is random. Both the CallFragment hang-up callback and the endpoint's failure callback close the
 * screen through endCall, which returns the peer and a RandomType code to the caller.
 */
package com.lorritor.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorritor.chat.ApplicationSetting;
import com.lorritor.chat.R;
import com.lorritor.chat.data.UserInfo;
import com.lorritor.chat.xmpp.RandomVideoStateListener;

import org.bradarex.apprtc.CallFragment;
import org.webrtc.VideoRendererGui;

/**
 * The call screen: the video area with CallFragment's controls, labelled with the other user or
 * the room. A random call ("RoomId" extra) ends with RandomType 1 when its peer disconnects.
 */
public class VideoConnectActivity extends Activity implements CallFragment.OnCallEvents, RandomVideoStateListener {

	private ApplicationSetting m_app;
	private UserInfo m_UserInfo;
	private String m_RoomId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_connect);
		m_app = (ApplicationSetting) getApplicationContext();
		m_UserInfo = (UserInfo) getIntent().getSerializableExtra("user");
		m_RoomId = getIntent().getStringExtra("RoomId");

		// This runs only on first creation; after recreation the fragment manager restores the
		// existing CallFragment, and adding another would stack a second one.
		if (savedInstanceState == null) {
			Bundle w_args = new Bundle();
			// The room is the RoomId extra when present and otherwise the peer's nickname, so a
			// direct call needs a non-null "user" extra.
			w_args.putString("org.bradarex.apprtc.ROOMID", m_RoomId != null ? m_RoomId : m_UserInfo.NickName);
			w_args.putBoolean("org.bradarex.apprtc.VIDEO_CALL", true);
			CallFragment w_callFragment = new CallFragment();
			w_callFragment.setArguments(w_args);
			getFragmentManager().beginTransaction().add(R.id.call_fragment_container, w_callFragment).commit();
		}
		if (m_RoomId != null) {
			m_app.getXmppEndPoint().func_SetVideoStateListener(this);
		}
	}

	/**
	 * The result always carries the peer as "ToUser"; RandomType is 0 for a hang-up and 1 for a
	 * failed start.
	 */
	private void endCall(int p_RandomType) {
		Intent w_intent = new Intent();
		w_intent.putExtra("ToUser", m_UserInfo);
		w_intent.putExtra("RandomType", p_RandomType);
		setResult(RESULT_OK, w_intent);
		finish();
	}

	@Override
	public void onCallHangUp() {
		endCall(0);
	}

	@Override
	public void onCameraSwitch() {
		VideoRendererGui.switchCamera();
	}

	@Override
	public void onVideoScalingSwitch(VideoRendererGui.ScalingType p_scalingType) {
		VideoRendererGui.setScalingType(p_scalingType);
	}

	@Override
	public void onVideoStateRequst(UserInfo p_UserInfo) {
	}

	@Override
	public void onVideoStartRoomId(UserInfo p_UserInfo, String p_RoomId) {
	}

	@Override
	public void onVideoStartConnectFail(UserInfo p_UserInfo) {
		// Only a failure for this call's peer ends the screen; reports for other user ids are
		// ignored.
		if (p_UserInfo.UserId == m_UserInfo.UserId) {
			endCall(1);
		}
	}
}
