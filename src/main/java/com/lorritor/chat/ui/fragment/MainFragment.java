package com.lorritor.chat.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * The main screen for a search text ("" for none).
 */
public class MainFragment extends Fragment {

	private String m_Search;

	public static MainFragment newInstance(String p_Search) {
		MainFragment w_fragment = new MainFragment();
		w_fragment.m_Search = p_Search;
		return w_fragment;
	}
}
