package com.lorritor.chat.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * The refund screen on the given tab.
 */
public class PaypalFragment extends Fragment {

	private int m_TabIndex;

	public static PaypalFragment newInstance(int p_TabIndex) {
		PaypalFragment w_fragment = new PaypalFragment();
		w_fragment.m_TabIndex = p_TabIndex;
		return w_fragment;
	}
}
