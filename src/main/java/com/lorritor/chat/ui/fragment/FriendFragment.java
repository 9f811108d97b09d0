/*
 * A stateless fragment with no layout of its own, made by a static factory.
 */
package com.lorritor.chat.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * The friends list.
 */
public class FriendFragment extends Fragment {

	public static FriendFragment newInstance() {
		return new FriendFragment();
	}
}
