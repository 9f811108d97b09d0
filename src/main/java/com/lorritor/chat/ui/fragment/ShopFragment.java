/*
 * A fragment that has only a factory and builds no view of its own.
 */
package com.lorritor.chat.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * The shop.
 */
public class ShopFragment extends Fragment {

	public static ShopFragment newInstance() {
		return new ShopFragment();
	}
}
