package com.lorritor.chat.ui;

import android.app.Activity;

/**
 * Confirming the phone number by SMS.
 */
public class SmsCheckActivity extends Activity {
}
