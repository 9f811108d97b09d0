/*
 * Shows a user's picture, nickname and motto with action buttons, and hands each action to
 * OnDialogProfileListener. onCreateView reads the friend flag once from the database manager,
 * labels the friend button from it, and registers one shared click listener on all six buttons.
 * Each click dismisses the dialog first, then dispatches on the view id. The user comes from
 * show(UserInfo, FragmentManager), which must run before the view is built.
 */
package com.lorritor.chat.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.lorritor.chat.ApplicationSetting;
import com.lorritor.chat.R;
import com.lorritor.chat.adapter.GVMainAdapter;
import com.lorritor.chat.data.UserInfo;

/**
 * A user's card: profile, video, toll-free video, a message from the text box, and friend add or
 * remove by the friend flag of the local store.
 */
public class ProfileDialogFragment extends DialogFragment {

	private OnDialogProfileListener m_OnDialogProfileListener;

	private UserInfo m_UserInfo;

	public static ProfileDialogFragment newInstance(OnDialogProfileListener p_Listener) {
		ProfileDialogFragment w_df = new ProfileDialogFragment();
		w_df.m_OnDialogProfileListener = p_Listener;
		return w_df;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View w_view = inflater.inflate(R.layout.dialog_profile, container, false);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		ApplicationSetting w_app = (ApplicationSetting) getActivity().getApplicationContext();
		// The user is copied into a final local so the anonymous listener can capture it.
		final UserInfo w_user = m_UserInfo;
		// An isFriendUser result above 0 means the user is a friend: 1 labels the button
		// profile_friend_remove, and 0 labels it profile_friend_add.
		final boolean w_isFriend = w_app.getDbManager().isFriendUser(w_user.UserId) > 0;

		GVMainAdapter.showPicture((NetworkImageView) w_view.findViewById(R.id.dil_pro_img), w_user);
		((TextView) w_view.findViewById(R.id.dil_pro_nickname)).setText(w_user.NickName);
		((TextView) w_view.findViewById(R.id.dil_pro_motto)).setText(w_user.Motto);
		((TextView) w_view.findViewById(R.id.dil_pro_friend)).setText(w_isFriend ? R.string.profile_friend_remove : R.string.profile_friend_add);
		final EditText w_etMsg = (EditText) w_view.findViewById(R.id.dil_pro_et_msg);

		View.OnClickListener w_click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss runs for every button, so close, which has no case and falls to default,
				// just closes the dialog.
				dismiss();
				switch (v.getId()) {
					case R.id.dil_pro_profile:
						m_OnDialogProfileListener.onDP_Profile(w_user);
						break;
					case R.id.dil_pro_video:
						m_OnDialogProfileListener.onDP_Video(w_user);
						break;
					case R.id.dil_pro_tollfree:
						m_OnDialogProfileListener.onDP_VideoTollFree(w_user);
						break;
					case R.id.dil_pro_msg:
						// The message text is read when the button is clicked; it is trimmed and
						// may be empty.
						m_OnDialogProfileListener.onDP_Message(w_user, w_etMsg.getText().toString().trim());
						break;
					case R.id.dil_pro_friend:
						// This passes the flag as it was read when the dialog opened, not a fresh
						// lookup, so the listener learns which action the label offered.
						m_OnDialogProfileListener.onDP_Friend(w_user, w_isFriend);
						break;
					default:
						break;
				}
			}
		};
		for (int w_id : new int[] {R.id.dil_pro_profile, R.id.dil_pro_video, R.id.dil_pro_tollfree, R.id.dil_pro_msg, R.id.dil_pro_friend,
				R.id.dil_pro_close}) {
			w_view.findViewById(w_id).setOnClickListener(w_click);
		}
		return w_view;
	}

	public void show(UserInfo p_UserInfo, FragmentManager p_fm) {
		// The user is stored before super.show because onCreateView, which runs afterwards, reads
		// it.
		m_UserInfo = p_UserInfo;
		super.show(p_fm, "Profile Dialog");
	}

	public interface OnDialogProfileListener {
		void onDP_Profile(UserInfo p_userInfo);

		void onDP_Video(UserInfo p_userInfo);

		void onDP_VideoTollFree(UserInfo p_userInfo);

		void onDP_Message(UserInfo p_userInfo, String p_msg);

		void onDP_Friend(UserInfo p_userInfo, boolean p_isFriend);
	}
}
