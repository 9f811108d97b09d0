package com.lorritor.chat.ui;

import android.app.Activity;

/**
 * The game.
 */
public class GameActivity extends Activity {
}
