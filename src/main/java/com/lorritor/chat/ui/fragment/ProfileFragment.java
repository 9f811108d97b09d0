package com.lorritor.chat.ui.fragment;

import android.support.v4.app.Fragment;

import com.lorritor.chat.data.UserInfo;

/**
 * A user's profile.
 */
public class ProfileFragment extends Fragment {

	private UserInfo m_UserInfo;

	public static ProfileFragment newInstance(UserInfo p_UserInfo) {
		ProfileFragment w_fragment = new ProfileFragment();
		w_fragment.m_UserInfo = p_UserInfo;
		return w_fragment;
	}
}
