package com.lorritor.chat.ui;

/**
 * The call screen for a toll-free call.
 */
public class VideoTollFreeActivity extends VideoConnectActivity {
}
