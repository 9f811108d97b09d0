package com.lorritor.chat.ui;

import android.app.Activity;

/**
 * Writing a post.
 */
public class ChatWritingActivity extends Activity {
}
