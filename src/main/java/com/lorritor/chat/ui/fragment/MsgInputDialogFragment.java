/*
 * Shows a dialog for typing a message to one user. show(FragmentManager, UserInfo) stores the
 * recipient before showing, and onCreateView puts the recipient's nickname on top and wires the
 * send and close buttons. Send passes the trimmed text to the listener and dismisses; close only
 * dismisses.
 */
package com.lorritor.chat.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.lorritor.chat.R;
import com.lorritor.chat.data.UserInfo;

/**
 * A text box for a message to the user that show() is given; send hands the text to the listener.
 */
public class MsgInputDialogFragment extends DialogFragment {

	private OnDialogMsgInputListener m_OnDialogMsgInputListener;

	private UserInfo m_UserInfo;

	public static MsgInputDialogFragment newInstance(OnDialogMsgInputListener p_Listener) {
		MsgInputDialogFragment w_df = new MsgInputDialogFragment();
		w_df.m_OnDialogMsgInputListener = p_Listener;
		return w_df;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View w_view = inflater.inflate(R.layout.dialog_msginput, container, false);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		((TextView) w_view.findViewById(R.id.dil_msg_nickname)).setText(m_UserInfo.NickName);
		final EditText w_etMsg = (EditText) w_view.findViewById(R.id.dil_msg_et);
		w_view.findViewById(R.id.dil_msg_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed but not checked: "  hi " arrives as "hi", and a blank box
				// sends an empty string.
				m_OnDialogMsgInputListener.onMsg_Send(w_etMsg.getText().toString().trim());
				dismiss();
			}
		});
		w_view.findViewById(R.id.dil_msg_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return w_view;
	}

	public void show(FragmentManager p_fm, UserInfo p_UserInfo) {
		// The user is set before super.show because the view that reads it is created afterwards.
		m_UserInfo = p_UserInfo;
		super.show(p_fm, "MsgInput Dialog");
	}

	public interface OnDialogMsgInputListener {
		void onMsg_Send(String p_SendMsg);
	}
}
