/* Plain stand-in for the ad network's banner view: an empty view, no ads are fetched or shown. */
package com.admixer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public enum AdAnimation {
		BottomSlide
	}

	private AdAnimation m_AdAnimation;

	public AdView(Context p_context, AttributeSet p_attrs) {
		super(p_context, p_attrs);
	}

	public void setAdAnimation(AdAnimation p_animation) {
		m_AdAnimation = p_animation;
	}
}
