/*
 * Shows one remote picture full screen in a NetworkImageView built in code, scaled to fit and
 * loaded through the application's shared ImageLoader, with a bundled face drawable shown until it
 * loads.
 */
package com.lorritor.chat.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.lorritor.chat.ApplicationSetting;
import com.lorritor.chat.R;

/**
 * Shows the picture of the "ImageURL" extra, a URL given without its "http://".
 */
public class ImageViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NetworkImageView w_image = new NetworkImageView(this);
		w_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		w_image.setDefaultImageResId(R.drawable.user_face_m);
		setContentView(w_image);
		w_image.setImageUrl("http://" + getIntent().getStringExtra("ImageURL"), ((ApplicationSetting) getApplicationContext()).getImageLoader());
	}
}
