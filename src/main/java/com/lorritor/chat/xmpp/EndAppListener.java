package com.lorritor.chat.xmpp;

/**
 * Told when the server ends the session because the account signed in elsewhere.
 */
public interface EndAppListener {
	void onEndAppMessage();
}
