package com.lorritor.chat.xmpp;

import com.lorritor.chat.data.UserInfo;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jxmpp.jid.impl.JidCreate;

/**
 * The other user's device in the XMPP tests: signs in to prosody as that user and exchanges the
 * app's packets with the app under test.
 */
public class XmppPeer {

	public final UserInfo m_Me = new UserInfo();
	public final LinkedBlockingQueue<XmppPacket> m_Received = new LinkedBlockingQueue<XmppPacket>();
	private final XMPPTCPConnection m_Connection;

	public XmppPeer(int p_UserId, String p_NickName, String p_Pw) throws Exception {
		m_Me.UserId = p_UserId;
		m_Me.NickName = p_NickName;
		m_Connection = XmppEndPoint.signIn(String.valueOf(p_UserId), p_Pw);
		ChatManager.getInstanceFor(m_Connection).addIncomingListener((p_from, p_message, p_chat) -> {
			XmppPacket w_packet = XmppPacket.fromJSONString(p_message.getBody());
			if (w_packet != null) {
				m_Received.add(w_packet);
			}
		});
		// Drop what prosody kept for this user while away.
		Thread.sleep(500);
		m_Received.clear();
	}

	public void send(UserInfo p_to, XmppPacket.PacketType p_type, XmppPacket.PacketSubType p_subType, String p_content) throws Exception {
		String w_body = new XmppPacket(p_type, p_subType, System.currentTimeMillis(), m_Me, p_to, p_content, 0).toJSONString();
		ChatManager.getInstanceFor(m_Connection).chatWith(JidCreate.entityBareFrom(p_to.UserId + "@" + XmppEndPoint.DOMAIN)).send(w_body);
	}

	public XmppPacket receive() throws InterruptedException {
		return m_Received.poll(10, TimeUnit.SECONDS);
	}

	public void close() {
		m_Connection.disconnect();
	}
}
