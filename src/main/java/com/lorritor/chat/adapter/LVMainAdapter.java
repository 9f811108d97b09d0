package com.lorritor.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lorritor.chat.R;
import com.lorritor.chat.data.UserInfo;

import java.util.ArrayList;

/**
 * The members list: picture, nickname and the profile, message and video buttons; the picture
 * opens the image, binding the last row asks for the next page.
 */
public class LVMainAdapter extends ArrayAdapter<UserInfo> {

	private final OnLVMainListener m_Listener;
	private UserInfo m_AddRequestedFor;

	public LVMainAdapter(Context p_context, ArrayList<UserInfo> p_list, OnLVMainListener p_Listener) {
		super(p_context, 0, p_list);
		m_Listener = p_Listener;
	}

	@Override
	public View getView(int p_position, View p_convertView, ViewGroup p_parent) {
		View w_view = p_convertView != null ? p_convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.row_user_list, p_parent, false);
		final UserInfo w_user = getItem(p_position);
		GVMainAdapter.bindUser(w_view, w_user);
		View.OnClickListener w_click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.row_btn_profile:
						m_Listener.onListLV_Profile_Click(w_user);
						break;
					case R.id.row_btn_msg:
						m_Listener.onListLV_Msg_Click(w_user);
						break;
					case R.id.row_btn_video:
						m_Listener.onListLV_Video_Click(w_user);
						break;
					case R.id.row_img_user:
						m_Listener.onReadImage_Click(w_user.ImageUrl);
						break;
					default:
						m_Listener.onListLV_Click(w_user);
						break;
				}
			}
		};
		w_view.setOnClickListener(w_click);
		w_view.findViewById(R.id.row_btn_profile).setOnClickListener(w_click);
		w_view.findViewById(R.id.row_btn_msg).setOnClickListener(w_click);
		w_view.findViewById(R.id.row_btn_video).setOnClickListener(w_click);
		// The picture opens only when there is one.
		w_view.findViewById(R.id.row_img_user).setOnClickListener(w_user.ImageUrl.trim().isEmpty() ? null : w_click);
		// The next page is asked for once for each last row.
		if (p_position == getCount() - 1 && w_user != m_AddRequestedFor) {
			m_AddRequestedFor = w_user;
			m_Listener.onListLV_Add();
		}
		return w_view;
	}

	public interface OnLVMainListener {
		void onListLV_Click(UserInfo p_userInfo);

		void onListLV_Profile_Click(UserInfo p_userInfo);

		void onListLV_Video_Click(UserInfo p_userInfo);

		void onListLV_Msg_Click(UserInfo p_userInfo);

		void onListLV_Add();

		void onReadImage_Click(String p_ImageUrl);
	}
}
