/*
 * A two-button dialog. show stores a title, a text and an int; onCreateView puts the title and
 * text on screen. Yes and No each call the listener with that int and then dismiss. Use this show
 * rather than the inherited one, or the fields stay null and 0.
 */
package com.lorritor.chat.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lorritor.chat.R;

/**
 * Yes/no dialog. show() stores a title, a text and a code, and the code is handed back to the
 * listener with the answer.
 */
public class YorNDialogFragment extends DialogFragment {

	private OnDialogYorNInputListener m_OnDialogYorNInputListener;

	private String m_txtTitle;
	private String m_txtText;
	private int m_intData;

	public static YorNDialogFragment newInstance(OnDialogYorNInputListener p_Listener) {
		YorNDialogFragment w_df = new YorNDialogFragment();
		w_df.m_OnDialogYorNInputListener = p_Listener;
		return w_df;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View w_view = inflater.inflate(R.layout.dialog_yorn, container, false);
		// This must come before the content is set after onCreateView returns, so the dialog has
		// no title bar.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		((TextView) w_view.findViewById(R.id.dil_yorn_title)).setText(m_txtTitle);
		((TextView) w_view.findViewById(R.id.dil_yorn_txt)).setText(m_txtText);
		w_view.findViewById(R.id.dil_yorn_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is called before dismiss, with the value given to show, so one
				// listener can tell several questions apart.
				m_OnDialogYorNInputListener.onDialogYes(m_intData);
				dismiss();
			}
		});
		w_view.findViewById(R.id.dil_yorn_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_OnDialogYorNInputListener.onDialogNo(m_intData);
				dismiss();
			}
		});
		return w_view;
	}

	/**
	 * All three fields are set before super.show adds the fragment, because onCreateView runs
	 * later and reads them; "YorN Dialog" is the tag the fragment manager keeps it under.
	 */
	public void show(FragmentManager p_fm, String p_title, String p_txt, int p_data) {
		m_txtTitle = p_title;
		m_txtText = p_txt;
		m_intData = p_data;
		super.show(p_fm, "YorN Dialog");
	}

	public interface OnDialogYorNInputListener {
		void onDialogYes(int p_data);

		void onDialogNo(int p_data);
	}
}
