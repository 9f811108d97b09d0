package com.lorritor.chat.ui;

import android.app.Activity;

/**
 * Inviting by SMS.
 */
public class SmsActivity extends Activity {
}
