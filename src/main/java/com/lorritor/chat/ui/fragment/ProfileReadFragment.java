/*
 * Keeps the WritingInfo given to newInstance, but overrides no view method, so it shows none of
 * it.
 */
package com.lorritor.chat.ui.fragment;

import android.support.v4.app.Fragment;

import com.lorritor.chat.data.WritingInfo;

/**
 * A post.
 */
public class ProfileReadFragment extends Fragment {

	private WritingInfo m_WritingInfo;

	public static ProfileReadFragment newInstance(WritingInfo p_WritingInfo) {
		ProfileReadFragment w_fragment = new ProfileReadFragment();
		w_fragment.m_WritingInfo = p_WritingInfo;
		return w_fragment;
	}
}
