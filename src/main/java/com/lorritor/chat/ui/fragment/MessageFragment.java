package com.lorritor.chat.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * The conversation with a user.
 */
public class MessageFragment extends Fragment {

	private int m_UserId;

	public static MessageFragment newInstance(int p_UserId) {
		MessageFragment w_fragment = new MessageFragment();
		w_fragment.m_UserId = p_UserId;
		return w_fragment;
	}
}
