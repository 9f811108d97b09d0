/*
 * Shows a title-less picker for taking a picture from the gallery or the camera, plus a close
 * button. Each choice calls OnDialogPicChoiceListener and then dismisses. Close only dismisses.
 * The listener comes from newInstance, or when re-created, from the target fragment rather than
 * the host activity.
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

public class PicChoiceDialogFragment extends DialogFragment {
	
	private OnDialogPicChoiceListener m_OnDialogPicChoiceListener;

	/**
	 * The listener is kept on the instance, not in the arguments. Both choice buttons call it
	 * without a null check, so it must not be null. A dialog that the framework re-creates takes
	 * its target fragment as the listener.
	 */
	public static PicChoiceDialogFragment newInstance(OnDialogPicChoiceListener p_OnDialogPicChoiceListener) {
		PicChoiceDialogFragment w_df = new PicChoiceDialogFragment();

		w_df.m_OnDialogPicChoiceListener = p_OnDialogPicChoiceListener;

		return w_df;
	}

	@Override
	public void onAttach(Context p_context) {
		super.onAttach(p_context);
		// This relies on getTargetFragment. A caller that wants the listener restored after
		// re-creation must set itself as the target fragment when showing the dialog.
		if (m_OnDialogPicChoiceListener == null && getTargetFragment() instanceof OnDialogPicChoiceListener) {
			m_OnDialogPicChoiceListener = (OnDialogPicChoiceListener) getTargetFragment();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View w_view = inflater.inflate(R.layout.dialog_picchoice, container,
				false);

		// requestFeature must come before the dialog's content is set, which happens after
		// onCreateView returns.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		init(w_view);

		return w_view;
	}

	private void init(View p_view) {
		
		ImageView imgClose =  (ImageView) p_view.findViewById(R.id.picch_close);
		ImageView btnGallery =  (ImageView) p_view.findViewById(R.id.picch_gallery);
		ImageView btnCamera =  (ImageView) p_view.findViewById(R.id.picch_camera);
		
		// Closing sends no callback, so the caller gets no notice of a cancel.
		imgClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		btnGallery.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The listener runs before dismiss, while the dialog is still attached.
				m_OnDialogPicChoiceListener.onDPC_Galley();
				dismiss();
			}
		});
		
		btnCamera.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				m_OnDialogPicChoiceListener.onDPC_Camera();
				dismiss();
			}
		});
		
	}
	
	public void show(FragmentManager p_fm) {

		// The fixed tag names this dialog in the FragmentManager.
		super.show(p_fm, "Choice of Gallery or Camera");
	}
	
	public interface OnDialogPicChoiceListener{
		
		
		/**
		 * Called for the gallery button, with the method name spelled as given.
		 */
		public void onDPC_Galley();
		
		public void onDPC_Camera();
	}

}
