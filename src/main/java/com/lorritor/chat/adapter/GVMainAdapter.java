package com.lorritor.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.lorritor.chat.ApplicationSetting;
import com.lorritor.chat.R;
import com.lorritor.chat.data.UserInfo;

import java.util.ArrayList;

/**
 * The members grid: picture and nickname; a tap reports the user, binding the last cell asks for
 * the next page.
 */
public class GVMainAdapter extends ArrayAdapter<UserInfo> {

	private final OnGVMainListener m_Listener;
	private UserInfo m_AddRequestedFor;

	public GVMainAdapter(Context p_context, ArrayList<UserInfo> p_list, OnGVMainListener p_Listener) {
		super(p_context, 0, p_list);
		m_Listener = p_Listener;
	}

	@Override
	public View getView(int p_position, View p_convertView, ViewGroup p_parent) {
		View w_view = p_convertView != null ? p_convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.row_user_grid, p_parent, false);
		final UserInfo w_user = getItem(p_position);
		bindUser(w_view, w_user);
		w_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_Listener.onList_Click(w_user);
			}
		});
		// The next page is asked for once for each last row.
		if (p_position == getCount() - 1 && w_user != m_AddRequestedFor) {
			m_AddRequestedFor = w_user;
			m_Listener.onList_Add();
		}
		return w_view;
	}

	/** Shows the user's picture and nickname in a row. */
	static void bindUser(View p_row, UserInfo p_user) {
		showPicture((NetworkImageView) p_row.findViewById(R.id.row_img_user), p_user);
		((TextView) p_row.findViewById(R.id.row_txt_nickname)).setText(p_user.NickName);
	}

	/** Shows the user's picture, or the default face of the user's sex while there is none. */
	public static void showPicture(NetworkImageView p_image, UserInfo p_user) {
		p_image.setDefaultImageResId(p_user.Sex == 1 ? R.drawable.user_face_f : R.drawable.user_face_m);
		p_image.setImageUrl(p_user.ImageUrl, ((ApplicationSetting) p_image.getContext().getApplicationContext()).getImageLoader());
	}

	public interface OnGVMainListener {
		void onList_Click(UserInfo p_userInfo);

		void onList_Add();
	}
}
