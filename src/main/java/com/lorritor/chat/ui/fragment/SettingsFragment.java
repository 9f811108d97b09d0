/*
 * A radio group that reads and writes the "ListSelect" int in the private "UserInfo" preferences:
 * 1 for the grid button and 0 for the list button.
 */
package com.lorritor.chat.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.lorritor.chat.R;

/**
 * The settings: whether the members list shows as a list or a grid ("ListSelect" 0 or 1).
 */
public class SettingsFragment extends Fragment {

	public static SettingsFragment newInstance() {
		return new SettingsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View w_view = inflater.inflate(R.layout.fragment_settings, container, false);
		final SharedPreferences w_sp = getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		RadioGroup w_group = (RadioGroup) w_view.findViewById(R.id.settings_list_select);
		// A missing key, or any stored value other than 1, checks the list button. The check is
		// made before the listener is set, so the initial state writes nothing back.
		w_group.check(w_sp.getInt("ListSelect", 0) == 1 ? R.id.settings_grid : R.id.settings_list);
		w_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup p_group, int p_checkedId) {
				// Any checked id other than the grid button stores 0; commit writes at once on
				// this thread.
				w_sp.edit().putInt("ListSelect", p_checkedId == R.id.settings_grid ? 1 : 0).commit();
			}
		});
		return w_view;
	}
}
