/*
 * Shows a title-less advertisement dialog with an image and two buttons: one closes it for the day
 * and one just closes it. At view creation it reads the app's ApplicationSetting and keeps its
 * shared Volley image loader. Clicks go to a listener set in newInstance, or to the host activity
 * if newInstance did not set one. A tap on the image opens PopupLink only once PopupReady is 1,
 * either as a direct ACTION_VIEW intent or inside WebViewActivity.
 */
package com.lorritor.chat.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lorritor.chat.ApplicationSetting;
import com.lorritor.chat.R;
import com.lorritor.chat.ui.WebViewActivity;

public class AdDialogFragment extends DialogFragment {

	private ImageLoader m_volleyImageLoader = null;
	private NetworkImageView imgAD2;
	private ApplicationSetting m_app;
	private OnDialogADInputListener m_OnDialogADInputListener;
	private String PopupLink = "";
	private int PopupReady =0; //0: 준비중 1: 완료


	
	public interface OnDialogADInputListener {void onDialogAD_ClicAd(); void onDialogAD_DayClose();}
	
	/**
	 * The listener is kept only in a field. An instance that the framework re-creates through the
	 * no-arg constructor takes its host activity instead.
	 */
	public static AdDialogFragment newInstance(OnDialogADInputListener p_Listener) {
		AdDialogFragment f = new AdDialogFragment();
		f.m_OnDialogADInputListener = p_Listener;
        return f;
    }
	
	public AdDialogFragment()
	{
	}

	@Override
	public void onAttach(Context p_context) {
		super.onAttach(p_context);
		// The null check keeps a listener given to newInstance from being replaced by the host. A
		// host that does not implement the interface leaves the field null.
		if (m_OnDialogADInputListener == null && p_context instanceof OnDialogADInputListener) {
			m_OnDialogADInputListener = (OnDialogADInputListener) p_context;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View w_view = inflater.inflate(R.layout.dialog_ad, container, false); 
		// The no-title feature must be requested before the dialog's content view is set, so it is
		// done here while the view is being created.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);  
		// The cast requires the app's Application class to be ApplicationSetting.
		m_app = (ApplicationSetting) getActivity().getApplicationContext();
		m_volleyImageLoader = m_app.getImageLoader();
		init(w_view);
		
		
		return w_view;
	}

	private void init(View p_view){
		
		imgAD2 = (NetworkImageView)p_view.findViewById(R.id.dil_ad_imgad2);
		LinearLayout btnOneDayClose = (LinearLayout)p_view.findViewById(R.id.dil_ad_btn_dayclose);
		LinearLayout btnClose = (LinearLayout)p_view.findViewById(R.id.dil_ad_btn_close);
		btnOneDayClose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The listener is told first, and then the dialog is dismissed.
				m_OnDialogADInputListener.onDialogAD_DayClose();
				dismiss();
				
			}
		});
		
		btnClose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
				
			}
		});
		
		imgAD2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Until PopupReady is 1, a tap only shows a long toast asking the user to wait for
				// the link.
				if(PopupReady ==1){
					dismiss();
					if(PopupLink.contains("market://")){
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PopupLink)));
					}else{
						Intent w_intent = new Intent(getActivity(), WebViewActivity.class);
						w_intent.putExtra("URL", PopupLink);
						startActivity(w_intent);
					}
					
				}else{
					Toast.makeText(getContext(), "링크를 불러오는 중입니다.\n잠시만기다려주세요.", Toast.LENGTH_LONG).show();
				}

				
			}
		});
		
		
	}
	
	/**
	 * The tag "AD Dialog" is the same one AdDialogFragment2 uses.
	 */
	public void show(FragmentManager p_fm){ show(p_fm, "AD Dialog");}


}
