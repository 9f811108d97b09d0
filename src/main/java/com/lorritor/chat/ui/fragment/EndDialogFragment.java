/*
 * Shows a dialog without a title, holding leave and review buttons. Each button notifies the
 * listener passed to newInstance and then closes the dialog. Nothing is stored, so the listener
 * decides what leaving or reviewing does, and it must not be null.
 */
package com.lorritor.chat.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lorritor.chat.R;

/**
 * Quit dialog: leave the app, or leave a review first.
 */
public class EndDialogFragment extends DialogFragment {

	private OnDialogEndInputListener m_OnDialogEndInputListener;

	public static EndDialogFragment newInstance(OnDialogEndInputListener p_Listener) {
		EndDialogFragment w_df = new EndDialogFragment();
		w_df.m_OnDialogEndInputListener = p_Listener;
		return w_df;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View w_view = inflater.inflate(R.layout.dialog_end, container, false);
		// This is done in onCreateView because the feature must be requested before DialogFragment
		// installs this view as the dialog's content.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		w_view.findViewById(R.id.dil_end_leave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_OnDialogEndInputListener.onDialogLeave();
				dismiss();
			}
		});
		w_view.findViewById(R.id.dil_end_review).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_OnDialogEndInputListener.onDialogReview();
				dismiss();
			}
		});
		return w_view;
	}

	/**
	 * The fixed tag lets the fragment manager find the dialog later under "End Dialog".
	 */
	public void show(FragmentManager p_fm) {
		super.show(p_fm, "End Dialog");
	}

	public interface OnDialogEndInputListener {
		void onDialogLeave();

		void onDialogReview();
	}
}
