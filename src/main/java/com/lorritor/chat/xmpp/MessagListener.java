package com.lorritor.chat.xmpp;

import com.lorritor.chat.data.MsgListInfo;

/**
 * Told of each chat message that arrives, on the main thread.
 */
public interface MessagListener {
	void onNewMessage(MsgListInfo p_MsgListInfo);
}
