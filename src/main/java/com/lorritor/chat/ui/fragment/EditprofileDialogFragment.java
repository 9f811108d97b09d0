/*
 * Shows a two-button dialog without a title; OK and No each report to the listener given to
 * newInstance and then dismiss the dialog. The caller opens it with show(FragmentManager), which
 * supplies a fixed tag. The listener must not be null, since both buttons call it without a check.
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
 * Asks a user who signed up through another service to take the default profile.
 */
public class EditprofileDialogFragment extends DialogFragment {

	private OnEditListener m_OnEditListener;

	public static EditprofileDialogFragment newInstance(OnEditListener p_Listener) {
		EditprofileDialogFragment w_df = new EditprofileDialogFragment();
		w_df.m_OnEditListener = p_Listener;
		return w_df;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View w_view = inflater.inflate(R.layout.dialog_editprofile, container, false);
		// requestFeature must run before the dialog's content is set, which DialogFragment does
		// after onCreateView returns, so the title bar is removed here.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		w_view.findViewById(R.id.dil_edit_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before dismiss, while the fragment is still attached.
				m_OnEditListener.onDialogOk();
				dismiss();
			}
		});
		w_view.findViewById(R.id.dil_edit_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_OnEditListener.onDialogNo();
				dismiss();
			}
		});
		return w_view;
	}

	public void show(FragmentManager p_fm) {
		super.show(p_fm, "Editprofile Dialog");
	}

	public interface OnEditListener {
		void onDialogOk();

		void onDialogNo();
	}
}
