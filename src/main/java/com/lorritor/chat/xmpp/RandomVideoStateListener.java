package com.lorritor.chat.xmpp;

import com.lorritor.chat.data.UserInfo;

/**
 * The random video handshake, as RandomReadyActivity follows it.
 */
public interface RandomVideoStateListener {
	void onVideoStateRequst(UserInfo p_UserInfo);

	void onVideoStartRoomId(UserInfo p_UserInfo, String p_RoomId);

	void onVideoStartConnectFail(UserInfo p_UserInfo);
}
