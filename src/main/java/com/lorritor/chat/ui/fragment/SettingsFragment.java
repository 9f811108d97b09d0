package com.lorritor.chat.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * The settings.
 */
public class SettingsFragment extends Fragment {

	public static SettingsFragment newInstance() {
		return new SettingsFragment();
	}
}
