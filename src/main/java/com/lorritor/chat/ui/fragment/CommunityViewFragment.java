/*
 * A fragment holding one CommunityInfo, which the factory assigns straight to the new instance's
 * field instead of passing it in an arguments Bundle.
 */
package com.lorritor.chat.ui.fragment;

import android.support.v4.app.Fragment;

import com.lorritor.chat.data.CommunityInfo;

/**
 * A community entry.
 */
public class CommunityViewFragment extends Fragment {

	private CommunityInfo m_CommunityInfo;

	public static CommunityViewFragment newInstance(CommunityInfo p_CommunityInfo) {
		CommunityViewFragment w_fragment = new CommunityViewFragment();
		w_fragment.m_CommunityInfo = p_CommunityInfo;
		return w_fragment;
	}
}
