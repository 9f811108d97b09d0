/*
 * A dialog that asks the web API for either the prize list or a draw, and writes the answer into
 * its text view. Which request is made depends on the number passed to show. That show must run
 * before the view is built, because onCreateView reads the title and number it stores. Closing
 * hands the same number to the listener and then dismisses.
 */
package com.lorritor.chat.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lorritor.chat.ApplicationSetting;
import com.lorritor.chat.R;
import com.lorritor.chat.network.Net;

/**
 * The raffle's dialog: the prize list (data 99) or a draw (data = draws left) with the prize the
 * web API draws. Closing hands the data back.
 */
public class RaffleDialogFragment extends DialogFragment {

	private OnRaffleDialogListener m_OnRaffleDialogListener;

	private String m_txtTitle;
	private int m_intData;

	public static RaffleDialogFragment newInstance(OnRaffleDialogListener p_Listener) {
		RaffleDialogFragment w_df = new RaffleDialogFragment();
		w_df.m_OnRaffleDialogListener = p_Listener;
		return w_df;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View w_view = inflater.inflate(R.layout.dialog_raffle, container, false);
		// This has to happen before the dialog gets its content, which is set only after
		// onCreateView returns, so the dialog shows no title bar.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		((TextView) w_view.findViewById(R.id.dil_raffle_title)).setText(m_txtTitle);
		final TextView w_txt = (TextView) w_view.findViewById(R.id.dil_raffle_txt);
		// In draw mode a value of 3 shows as "3/10"; in list mode (99) the text stays blank until
		// the answer arrives.
		w_txt.setText(m_intData == 99 ? "" : m_intData + "/10");
		Net.OnResponseListener w_listener = new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				// A RaffleList answer is shown with one prize per line; any other answer is cast
				// to ResultString and its text is shown.
				w_txt.setText(p_result instanceof Net.RaffleList ? TextUtils.join("\n", ((Net.RaffleList) p_result).Prizes)
						: ((Net.ResultString) p_result).ResultStr);
			}

			@Override
			public void onFailure(int p_ErrCode, String p_strErrorMsg) {
				// The error message is used as the name of a string resource, and the text shown
				// is the one that resource holds.
				w_txt.setText(getResources().getIdentifier(p_strErrorMsg, "string", getActivity().getPackageName()));
			}
		};
		ApplicationSetting w_app = (ApplicationSetting) getActivity().getApplicationContext();
		// Only the value 99 asks for the list; any other value makes a draw for the signed-in
		// user's id.
		if (m_intData == 99) {
			w_app.getWeb().getRaffleList(getActivity(), w_listener);
		} else {
			w_app.getWeb().getRaffleDraw(getActivity(), w_app.getMe().UserId, w_listener);
		}
		w_view.findViewById(R.id.dil_raffle_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes back the value given to show, not anything from the web answer.
				m_OnRaffleDialogListener.onDialogClose(m_intData);
				dismiss();
			}
		});
		return w_view;
	}

	/**
	 * Stores the value and title before super.show adds the fragment, since onCreateView runs
	 * later and reads both.
	 */
	public void show(FragmentManager p_fm, int p_data, String p_title) {
		m_intData = p_data;
		m_txtTitle = p_title;
		super.show(p_fm, "Raffle Dialog");
	}

	public interface OnRaffleDialogListener {
		void onDialogClose(int p_data);
	}
}
