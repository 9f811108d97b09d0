/*
 * A fragment with no state or layout of its own, created by a static factory.
 */
package com.lorritor.chat.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * The community.
 */
public class CommunityFragment extends Fragment {

	public static CommunityFragment newInstance() {
		return new CommunityFragment();
	}
}
