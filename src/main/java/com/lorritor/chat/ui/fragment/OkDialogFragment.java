/*
 * Shows a title-less message dialog with one OK button. OK passes the integer given to show back
 * through OnDialogOkInputListener. The title, text and integer are held in fields and applied when
 * the view is built. Use the show overload here, because the inherited show leaves them null.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorritor.chat.R;

public class OkDialogFragment extends DialogFragment{

	private OnDialogOkInputListener m_OnDialogOkInputListener;
	
	private String m_txtTitle;
	private String m_txtText;
	/**
	 * Returned unchanged to onDialogOk, so one listener can tell apart several dialogs.
	 */
	private int m_intData;
	
	
	public static OkDialogFragment newInstance(OnDialogOkInputListener p_Listener){
		
		OkDialogFragment w_df = new OkDialogFragment();
		w_df.m_OnDialogOkInputListener = p_Listener;
		
		return w_df;
	}

	// A dialog that the framework re-creates has no listener of its own: it takes its host's.
	@Override
	public void onAttach(Context p_context) {
		super.onAttach(p_context);
		if (m_OnDialogOkInputListener == null && p_context instanceof OnDialogOkInputListener) {
			m_OnDialogOkInputListener = (OnDialogOkInputListener) p_context;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View w_view =  inflater.inflate(R.layout.dialog_ok, container, false);
		
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		init(w_view);
		
		return w_view;
	}
	
	private void init(View p_view){
		TextView txtTitle = (TextView) p_view.findViewById(R.id.dil_ok_title);
		TextView txtText = (TextView) p_view.findViewById(R.id.dil_ok_txt);
		LinearLayout btnOk = (LinearLayout) p_view.findViewById(R.id.dil_ok_ok);
	
		// The fields are read here, after show has set them, since the framework builds the view
		// after show is called.
		txtTitle.setText(m_txtTitle);
		txtText.setText(m_txtText);
		
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Calls the listener without a null check before dismissing.
				m_OnDialogOkInputListener.onDialogOk(m_intData);
				dismiss();
			}
		});
	}
	
	public void show(FragmentManager p_fm, String p_title, String p_txt, int p_data){
		
		// Must be stored before super.show, because onCreateView reads these fields later.
		m_txtTitle = p_title;
		m_txtText = p_txt;
		m_intData = p_data;
		
		super.show(p_fm, "Ok Dialog");
	}
	
	public interface OnDialogOkInputListener{
		
		public abstract void onDialogOk(int p_data);
	}
}
