package com.lorritor.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorritor.chat.R;
import com.lorritor.chat.data.MsgUserListInfo;
import com.lorritor.chat.data.UserInfo;

import java.util.ArrayList;

/**
 * The conversations: partner, last text and unread count; a tap opens the conversation.
 */
public class MsgUserAdapter extends ArrayAdapter<MsgUserListInfo> {

	private final OnMsgUserListener m_Listener;

	public MsgUserAdapter(Context p_context, ArrayList<MsgUserListInfo> p_list, OnMsgUserListener p_Listener) {
		super(p_context, 0, p_list);
		m_Listener = p_Listener;
	}

	@Override
	public View getView(int p_position, View p_convertView, ViewGroup p_parent) {
		View w_view = p_convertView != null ? p_convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.row_msg_user, p_parent, false);
		final MsgUserListInfo w_info = getItem(p_position);
		UserInfo w_user = new UserInfo();
		w_user.ImageUrl = w_info.ImageUrl;
		w_user.NickName = w_info.NickName;
		w_user.Sex = w_info.Sex;
		GVMainAdapter.bindUser(w_view, w_user);
		((TextView) w_view.findViewById(R.id.row_txt_msg)).setText(w_info.LastMsg);
		TextView w_count = (TextView) w_view.findViewById(R.id.row_txt_count);
		w_count.setText(String.valueOf(w_info.UnreadCount));
		w_count.setVisibility(w_info.UnreadCount > 0 ? View.VISIBLE : View.GONE);
		w_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_Listener.onMsgUser_Click(w_info.UserId);
			}
		});
		return w_view;
	}

	public interface OnMsgUserListener {
		void onMsgUser_Click(int p_UserId);
	}
}
