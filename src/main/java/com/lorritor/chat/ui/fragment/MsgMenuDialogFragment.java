/*
 * Shows a title-less dialog with a close button and three action buttons: gift, image and report.
 * Each action button calls the matching method of OnDialogMsgMenuListener and then dismisses the
 * dialog. The close button only dismisses. The listener comes from newInstance, or from the host
 * activity when the framework re-creates the fragment and the field starts out null.
 */
package com.lorritor.chat.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.lorritor.chat.R;

public class MsgMenuDialogFragment extends DialogFragment {

	/**
	 * Set by newInstance or, when still null, by onAttach. Each action click dereferences it.
	 */
	private OnDialogMsgMenuListener m_OnDialogMsgMeunListener;

	/**
	 * The listener is stored on the instance, not in the arguments. Every action click calls it
	 * without a null check, so p_Listener must not be null. A dialog that the framework re-creates
	 * takes its host activity as the listener.
	 */
	public static MsgMenuDialogFragment newInstance(
			OnDialogMsgMenuListener p_Listener) {

		MsgMenuDialogFragment w_df = new MsgMenuDialogFragment();

		w_df.m_OnDialogMsgMeunListener = p_Listener;

		return w_df;
	}

	@Override
	public void onAttach(Context p_context) {
		super.onAttach(p_context);
		// The null check keeps a listener given to newInstance. The host is used only when it
		// implements the interface, so the field can stay null.
		if (m_OnDialogMsgMeunListener == null && p_context instanceof OnDialogMsgMenuListener) {
			m_OnDialogMsgMeunListener = (OnDialogMsgMenuListener) p_context;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View w_view = inflater.inflate(R.layout.dialog_msgmenu, container,
				false);

		// requestFeature only works before the window content is set, so it belongs here, before
		// the dialog installs the returned view.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		init(w_view);

		return w_view;
	}

	private void init(View p_view) {
		ImageView btnClose = (ImageView) p_view.findViewById(R.id.msgmu_btn_close);
		ImageView btnGift = (ImageView) p_view.findViewById(R.id.msgmu_btn_gift);
		ImageView btnImage = (ImageView) p_view.findViewById(R.id.msgmu_btn_image);
		ImageView btnReport = (ImageView) p_view.findViewById(R.id.msgmu_btn_report);

		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Close reports nothing to the listener.
				dismiss();
			}
		});
		btnGift.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener is called before dismiss, so it still runs while the dialog is
				// attached.
				m_OnDialogMsgMeunListener.onDialogGift();
				dismiss();
			}
		});
		btnImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				m_OnDialogMsgMeunListener.onDialogImage();

				dismiss();
			}
		});
		btnReport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				m_OnDialogMsgMeunListener.onDialogReport();
				dismiss();
			}
		});
	}

	public void show(FragmentManager p_fm) {
		// The fixed tag names the dialog's transaction in the FragmentManager.
		super.show(p_fm, "Msg Menu Dialog");
	}

	public interface OnDialogMsgMenuListener {

		public void onDialogGift();
		public void onDialogImage();
		public void onDialogReport();
	}

}
