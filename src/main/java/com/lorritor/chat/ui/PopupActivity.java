/*
 * Shows a full-screen ad popup whose image URL, tap target and id all arrive as Intent extras. The
 * image is loaded through the application's shared Volley ImageLoader, and each of the three
 * clickable areas ends the activity. The "one day" close button writes today's day of the month
 * into the "UserInfo" preferences under a key built from the popup id. Tapping the image routes
 * the link to the store, the shop or raffle screens, or an in-app web view, depending on its text.
 */
package com.lorritor.chat.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lorritor.chat.ApplicationSetting;
import com.lorritor.chat.R;
import com.lorritor.chat.data.PopupInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PopupActivity extends FragmentActivity {
    
    
    String link;
    String imgsrc;
    int num;
    private static final int DIALOG_ALARM = 1004;
    private NetworkImageView imgAD2;// 광고 이미지2
	private ApplicationSetting m_app;
	private ImageLoader m_volleyImageLoader = null;
    private ArrayList<PopupInfo> m_arrPopupInfo;
    private int PopupReady = 0;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_ad);
		m_app = (ApplicationSetting) getApplicationContext();
        m_volleyImageLoader = m_app.getImageLoader();	
		init();
	}
    
    private void init()
    {
    	m_arrPopupInfo = new ArrayList<PopupInfo>();
    	imgAD2 = (NetworkImageView) findViewById(R.id.dil_ad_imgad2);
    	LinearLayout btnOneDayClose = (LinearLayout) findViewById(R.id.dil_ad_btn_dayclose);
		LinearLayout btnClose = (LinearLayout) findViewById(R.id.dil_ad_btn_close);
		Intent intent=getIntent();
		link = intent.getStringExtra("link");
		imgsrc = intent.getStringExtra("imgsrc");
		// The popup id defaults to 100 when the caller gives none; it becomes the suffix of the
		// preferences key written by the one-day close.
		num = intent.getIntExtra("num", 100);
		
		// NetworkImageView fetches and caches the image through the app-wide loader, so it must be
		// obtained in onCreate before init runs.
		imgAD2.setImageUrl(imgsrc, m_volleyImageLoader);
		
		btnOneDayClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				SharedPreferences w_sp = getSharedPreferences("UserInfo",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor w_editor = w_sp.edit();
				long now = System.currentTimeMillis();
				// Only the day of the month is formatted, e.g. "05" on the 5th, which parseInt
				// turns into 5; month and year are not stored.
				SimpleDateFormat dayTime = new SimpleDateFormat("dd");
				String nowTime = dayTime.format(new Date(now));
				
				w_editor.putInt("AD_OneDayCheck"+num, Integer.parseInt(nowTime));	
				w_editor.commit();
				finish();
			}
		});
		
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		imgAD2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					if (String.valueOf(link).contains("market://")) {
						finish();
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(String.valueOf(link))));
	
					} else {
						// A null link becomes the text "null" (length 4) in String.valueOf, so it
						// is the link != null test that sends it to the log branch.
						if (String.valueOf(link).length() > 0
								&& link != null) {
							// Links are matched as substrings of JavaScript bridge call text, so a
							// page-style link naming ShowShop or EventShop opens the native screen
							// instead.
							if (String.valueOf(link).contains("javascript:window.Android.ShowShop();")) {
								finish();
	
								Intent intent = new Intent(PopupActivity.this,
										ShopEventActivity.class);
								// NEW_TASK is added because this activity has already called
								// finish() before starting the next screen.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								PopupActivity.this.startActivity(intent);
							} else if (String.valueOf(link).contains("javascript:window.Android.EventShop();")) {
								finish();
	
								Intent intent = new Intent(PopupActivity.this,
										RaffleActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								PopupActivity.this.startActivity(intent);
							}else {
								Log.d("tag1", "그외");
								finish();
								// Any other non-empty link is passed as the "URL" extra to
								// WebViewActivity.
								Intent intent = new Intent(PopupActivity.this, WebViewActivity.class);
								intent.putExtra("URL", String.valueOf(link));
								PopupActivity.this.startActivity(intent);
							}
	
						} else {					
							Log.d("tag1", "공백");
						}
					}
			}
		});
    }
}
