/*
 * Shows a title-less dialog with a fixed advertisement image taken from dialog_ad2, plus two
 * buttons. A tap on the image or on the close-for-the-day button calls the matching listener
 * method and then dismisses the dialog. The plain close button only dismisses. The listener is the
 * one passed to newInstance, or else the host activity.
 */
package com.lorritor.chat.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorritor.chat.R;

public class AdDialogFragment2 extends DialogFragment {
	
	private OnDialogADInputListener m_OnDialogADInputListener;
	
	
	
	/**
	 * Its method names end in 2, unlike AdDialogFragment's interface, so one activity can
	 * implement both.
	 */
	public interface OnDialogADInputListener {void onDialogAD_ClicAd2(); void onDialogAD_DayClose2();}
	
	public static AdDialogFragment2 newInstance(OnDialogADInputListener p_Listener) {
		AdDialogFragment2 f = new AdDialogFragment2();
		f.m_OnDialogADInputListener = p_Listener;
        return f;
    }
	
	public AdDialogFragment2()
	{
	}

	// A dialog that the framework re-creates has no listener of its own: it takes its host's.
	@Override
	public void onAttach(Context p_context) {
		super.onAttach(p_context);
		// A listener set by newInstance is kept. If the host does not implement the interface, the
		// field stays null.
		if (m_OnDialogADInputListener == null && p_context instanceof OnDialogADInputListener) {
			m_OnDialogADInputListener = (OnDialogADInputListener) p_context;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View w_view = inflater.inflate(R.layout.dialog_ad2, container, false); 
		// The no-title feature must be requested before the dialog's content view is set.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);  
		init(w_view);
		
		
		return w_view;
	}

	private void init(View p_view){
		
		ImageView imgAD = (ImageView)p_view.findViewById(R.id.dil_ad_imgad);
		LinearLayout btnOneDayClose = (LinearLayout)p_view.findViewById(R.id.dil_ad_btn_dayclose);
		LinearLayout btnClose = (LinearLayout)p_view.findViewById(R.id.dil_ad_btn_close);
		imgAD.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The listener runs first, then the dialog is dismissed.
				m_OnDialogADInputListener.onDialogAD_ClicAd2();
				dismiss();
				
			}
		});
		
		btnOneDayClose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				m_OnDialogADInputListener.onDialogAD_DayClose2();
				dismiss();
				
			}
		});
		
		btnClose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
				
			}
		});
		
		
	}
	
	/**
	 * The tag is shared with AdDialogFragment, so a lookup by tag cannot tell the two apart.
	 */
	public void show(FragmentManager p_fm){ show(p_fm, "AD Dialog");}


}
