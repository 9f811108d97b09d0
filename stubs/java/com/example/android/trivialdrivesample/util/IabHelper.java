/*
 * Plain stand-in for the store's billing helper. There is no store here: setup always reports
 * billing unavailable, so nothing is ever paid.
 */
package com.example.android.trivialdrivesample.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	public IabHelper(Context p_context, String p_base64PublicKey) {
	}

	public void enableDebugLogging(boolean p_enable) {
	}

	/** Answers later on the main thread, as the store's helper does once its service is bound. */
	public void startSetup(final OnIabSetupFinishedListener p_listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				p_listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not available"));
			}
		});
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult p_result);
	}
}
