/*
 * Builds a profile screen from the UserInfo given to newInstance. onCreateView inflates the layout
 * and fills in the picture, nickname and motto, an age worked out as the current calendar year
 * minus UserInfo.Age, and a flag image found by using FlagCode as a drawable resource name.
 */
package com.lorritor.chat.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.lorritor.chat.R;
import com.lorritor.chat.adapter.GVMainAdapter;
import com.lorritor.chat.data.UserInfo;

import java.util.Calendar;

/**
 * A user's profile: picture, nickname, age, flag and motto.
 */
public class ProfileFragment extends Fragment {

	private UserInfo m_UserInfo;

	/**
	 * m_UserInfo is set only here, and onCreateView reads it, so create this fragment through this
	 * factory.
	 */
	public static ProfileFragment newInstance(UserInfo p_UserInfo) {
		ProfileFragment w_fragment = new ProfileFragment();
		w_fragment.m_UserInfo = p_UserInfo;
		return w_fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View w_view = inflater.inflate(R.layout.fragment_profile, container, false);
		// Picture loading is handed to GVMainAdapter.showPicture along with the whole UserInfo.
		GVMainAdapter.showPicture((NetworkImageView) w_view.findViewById(R.id.pro_img_user), m_UserInfo);
		((TextView) w_view.findViewById(R.id.pro_txt_nickname)).setText(m_UserInfo.NickName);
		// Age holds the birth year.
		((TextView) w_view.findViewById(R.id.pro_txt_age)).setText(Integer.toString(Calendar.getInstance().get(Calendar.YEAR) - m_UserInfo.Age));
		((ImageView) w_view.findViewById(R.id.pro_img_flag)).setImageResource(getResources().getIdentifier(m_UserInfo.FlagCode, "drawable", getActivity().getPackageName()));
		((TextView) w_view.findViewById(R.id.pro_txt_motto)).setText(m_UserInfo.Motto);
		return w_view;
	}
}
