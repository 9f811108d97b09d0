/*
 * Lists the stored messages exchanged with one user id. The database manager's cursor for that id
 * feeds a SimpleCursorAdapter on row_message. A ViewBinder turns the raw send flag and the
 * timestamp into display text, while the msg column binds as plain text.
 */
package com.lorritor.chat.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lorritor.chat.ApplicationSetting;
import com.lorritor.chat.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * The conversation with a user: the stored messages, oldest first, each marked sent or received
 * with its time.
 */
public class MessageFragment extends Fragment {

	private int m_UserId;

	public static MessageFragment newInstance(int p_UserId) {
		MessageFragment w_fragment = new MessageFragment();
		w_fragment.m_UserId = p_UserId;
		return w_fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View w_view = inflater.inflate(R.layout.fragment_message, container, false);
		ApplicationSetting w_app = (ApplicationSetting) getActivity().getApplicationContext();
		// SimpleCursorAdapter needs an "_id" column in the cursor besides send, msg and time;
		// flags 0 registers no content observer, so the list does not refresh when new messages
		// are stored.
		SimpleCursorAdapter w_adapter = new SimpleCursorAdapter(getActivity(), R.layout.row_message, w_app.getDbManager().getMessageList(m_UserId),
				new String[] {"send", "msg", "time"}, new int[] {R.id.row_msg_send, R.id.row_msg_text, R.id.row_msg_time}, 0);
		w_adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View p_view, Cursor p_cursor, int p_column) {
				// For the send column, 1 shows message_sent and any other value, such as 0, shows
				// message_received.
				if (p_view.getId() == R.id.row_msg_send) {
					((TextView) p_view).setText(p_cursor.getInt(p_column) == 1 ? R.string.message_sent : R.string.message_received);
					return true;
				}
				// The time is read as epoch milliseconds and formatted in the device locale with
				// short date and time styles.
				if (p_view.getId() == R.id.row_msg_time) {
					((TextView) p_view).setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(p_cursor.getLong(p_column))));
					return true;
				}
				// Returning false lets the adapter bind the msg column as ordinary text.
				return false;
			}
		});
		((ListView) w_view.findViewById(R.id.message_list)).setAdapter(w_adapter);
		return w_view;
	}
}
