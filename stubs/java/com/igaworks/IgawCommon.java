/* Plain stand-in for the analytics service: sessions are not reported anywhere. */
package com.igaworks;

import android.app.Activity;

public class IgawCommon {

	public static void startApplication(Activity p_activity) {
	}

	public static void startSession(Activity p_activity) {
	}

	public static void endSession() {
	}
}
