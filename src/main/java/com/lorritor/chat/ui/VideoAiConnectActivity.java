package com.lorritor.chat.ui;

/**
 * The call screen for a call to an AI member (ids up to 910).
 */
public class VideoAiConnectActivity extends VideoConnectActivity {
}
