/*
 * A stateless fragment with no layout of its own, obtained through newInstance().
 */
package com.lorritor.chat.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * The "more" screen.
 */
public class MoreFragment extends Fragment {

	public static MoreFragment newInstance() {
		return new MoreFragment();
	}
}
