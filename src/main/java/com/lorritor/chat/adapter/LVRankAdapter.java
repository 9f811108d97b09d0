package com.lorritor.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorritor.chat.R;
import com.lorritor.chat.data.UserInfo;

import java.util.ArrayList;

/**
 * The ranking list: the members list's rows, each led by its rank.
 */
public class LVRankAdapter extends LVMainAdapter {

	public LVRankAdapter(Context p_context, ArrayList<UserInfo> p_list, OnLVMainListener p_Listener) {
		super(p_context, p_list, p_Listener);
	}

	@Override
	public View getView(int p_position, View p_convertView, ViewGroup p_parent) {
		View w_view = super.getView(p_position, p_convertView, p_parent);
		((TextView) w_view.findViewById(R.id.row_txt_nickname)).setText((p_position + 1) + ". " + getItem(p_position).NickName);
		return w_view;
	}

	public interface OnLVMainListener extends LVMainAdapter.OnLVMainListener {
	}
}
