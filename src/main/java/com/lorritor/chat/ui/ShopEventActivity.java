package com.lorritor.chat.ui;

import android.app.Activity;

/**
 * The event shop.
 */
public class ShopEventActivity extends Activity {
}
