/*
 * Keeps one signed-in Smack connection for the current user and carries the app's packets over it
 * as JSON chat message bodies. connect signs in, creating the account first if the server does not
 * know it. It adds one listener that watches for the server closing the session with a conflict
 * error, and one that takes in incoming chats. Each incoming packet is posted to the main thread,
 * where onPacket stores messages, updates friend flags, drives the random video handshake or
 * raises a notification. Outgoing packets are serialized on the caller's thread and sent from a
 * single background thread, which connects first when needed.
 */
package com.lorritor.chat.xmpp;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lorritor.chat.ApplicationSetting;
import com.lorritor.chat.R;
import com.lorritor.chat.data.MsgListInfo;
import com.lorritor.chat.data.UserInfo;
import com.lorritor.chat.ui.IntroActivity;
import com.lorritor.chat.util.Util;
import com.lorritor.chat.xmpp.XmppPacket.PacketSubType;
import com.lorritor.chat.xmpp.XmppPacket.PacketType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Localpart;

/**
 * The chat connection: signs in as <UserId>@localhost, sends packets as chat messages and hands
 * received ones to the local store and the listeners.
 */
public class XmppEndPoint {

	public static final String DOMAIN = "localhost";
	/**
	 * Host and port are given to the configuration directly, not worked out from the domain name.
	 */
	public static final String HOST = "127.0.0.1";
	public static final int PORT = 5222;
	// One resource for every device, so a second sign-in of the account ends the first session.
	public static final String RESOURCE = "lorritor";

	/**
	 * Where the random video flow stands. onPacket passes an incoming video request on only in
	 * VideoState_RandomReady and refuses it in every other state.
	 */
	public enum VideoState {
		VideoState_NoCall,
		VideoState_Ready,
		VideoState_RandomReady,
		VideoState_Connect
	}

	// False while no screen of the app is in front.
	public boolean onoffApp = false;

	private final ApplicationSetting m_app;
	private final Handler m_MainHandler = new Handler(Looper.getMainLooper());
	/**
	 * A single thread, so packets leave in the order send was called and no network work runs on
	 * the main thread.
	 */
	private final ExecutorService m_Sender = Executors.newSingleThreadExecutor();
	/**
	 * Copy-on-write, so screens can add or remove listeners while a message is being delivered.
	 */
	private final List<MessagListener> m_MessagListeners = new CopyOnWriteArrayList<MessagListener>();
	private EndAppListener m_EndAppListener;
	private RandomVideoStateListener m_VideoStateListener;
	/**
	 * Starts as VideoState_Ready, so a random video request that arrives before any screen sets
	 * the state is refused.
	 */
	private VideoState m_VideoState = VideoState.VideoState_Ready;
	private boolean m_PlayApp = false;
	/**
	 * Null until connect succeeds, and null again after disconnect.
	 */
	private AbstractXMPPConnection m_Connection;

	public XmppEndPoint(ApplicationSetting p_app) {
		m_app = p_app;
	}

	/** Signs me in and listens for packets and for a sign-in elsewhere. */
	public synchronized boolean connect() {
		// Synchronized so the service's thread and the sender thread cannot sign in at the same
		// time; a connection that is already authenticated is simply reused.
		if (isConnected()) {
			return true;
		}
		String w_user = String.valueOf(m_app.getMe().UserId);
		// The user name is the numeric user id; the password is the "Pw" saved in the "UserInfo"
		// preferences, or empty if none was saved.
		String w_password = m_app.getSharedPreferences("UserInfo", Activity.MODE_PRIVATE).getString("Pw", "");
		try {
			final XMPPTCPConnection w_connection = signIn(w_user, w_password);
			w_connection.addConnectionListener(new ConnectionListener() {
				@Override
				public void connectionClosedOnError(Exception p_e) {
					// Only a stream error with the conflict condition ends the app; in XMPP the
					// server sends that when another session takes the same resource. Every other
					// error is ignored here.
					if (p_e instanceof XMPPException.StreamErrorException && ((XMPPException.StreamErrorException) p_e)
							.getStreamError().getCondition() == StreamError.Condition.conflict) {
						// Smack calls its listeners on its own threads, so the callback is moved
						// to the main looper before any screen is touched.
						m_MainHandler.post(new Runnable() {
							@Override
							public void run() {
								if (m_EndAppListener != null) {
									m_EndAppListener.onEndAppMessage();
								}
							}
						});
					}
				}
			});
			ChatManager.getInstanceFor(w_connection).addIncomingListener(new IncomingChatMessageListener() {
				@Override
				public void newIncomingMessage(EntityBareJid p_from, Message p_message, Chat p_chat) {
					// The body is the JSON text of an XmppPacket. A body that does not parse, or
					// that names no sender, is dropped.
					final XmppPacket w_packet = XmppPacket.fromJSONString(p_message.getBody());
					if (w_packet != null && w_packet.FromUser != null) {
						m_MainHandler.post(new Runnable() {
							@Override
							public void run() {
								onPacket(w_packet);
							}
						});
					}
				}
			});
			// Stored only after both listeners are in place, so isConnected can only report true
			// for a connection that has them.
			m_Connection = w_connection;
			return true;
		} catch (Exception e) {
			// Any failure is logged and reported as false; send then skips the packet.
			Util.DebugLog("XmppEndPoint", "connect: " + e, true);
			return false;
		}
	}

	/** A connection signed in as p_user, registering the account in-band first where the server does not know it. */
	static XMPPTCPConnection signIn(String p_user, String p_password) throws Exception {
		XMPPTCPConnectionConfiguration w_config = XMPPTCPConnectionConfiguration.builder()
				.setXmppDomain(DOMAIN)
				.setHost(HOST)
				.setPort(PORT)
				.setUsernameAndPassword(p_user, p_password)
				.setResource(RESOURCE)
				.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
				.build();
		XMPPTCPConnection w_connection = new XMPPTCPConnection(w_config);
		w_connection.connect();
		try {
			// A SASL failure is taken to mean the account does not exist yet. The account is
			// created in-band with the same name and password and the login is tried once more; a
			// second failure goes up to the caller.
			w_connection.login();
		} catch (SASLErrorException e) {
			AccountManager w_accounts = AccountManager.getInstance(w_connection);
			// Smack refuses to create an account over an unencrypted stream unless this is
			// allowed, and the configuration above turns TLS off.
			w_accounts.sensitiveOperationOverInsecureConnection(true);
			w_accounts.createAccount(Localpart.from(p_user), p_password);
			w_connection.login();
		}
		return w_connection;
	}

	public boolean isConnected() {
		// A connection that is open but not authenticated counts as not connected, so connect
		// builds a new one.
		return m_Connection != null && m_Connection.isAuthenticated();
	}

	public void disconnect() {
		if (m_Connection != null) {
			m_Connection.disconnect();
			// Cleared so the next connect builds a fresh connection instead of reusing the closed
			// one.
			m_Connection = null;
		}
	}

	public void setPlayApp(boolean p_PlayApp) {
		m_PlayApp = p_PlayApp;
	}

	public void addMessagListener(MessagListener p_Listener) {
		// Adding the same listener twice has no effect, so each listener gets one call per
		// message.
		if (!m_MessagListeners.contains(p_Listener)) {
			m_MessagListeners.add(p_Listener);
		}
	}

	public void removeMessagListener(MessagListener p_Listener) {
		m_MessagListeners.remove(p_Listener);
	}

	public void setEndAppListener(EndAppListener p_Listener) {
		m_EndAppListener = p_Listener;
	}

	public void setVideoState(VideoState p_VideoState) {
		m_VideoState = p_VideoState;
	}

	public void func_SetVideoStateListener(RandomVideoStateListener p_Listener) {
		m_VideoStateListener = p_Listener;
	}

	public void sendMsgText(UserInfo p_to, String p_text, long p_time) {
		send(p_to, PacketType.PacketType_Message, PacketSubType.PacketSubType_Message_Text, p_text, p_time);
	}

	/** p_cmd is "Friend#add#" or "Friend#remove#". */
	public void sendMsgFriend(UserInfo p_to, String p_cmd, long p_time) {
		send(p_to, PacketType.PacketType_Select, PacketSubType.PacketSubType_Select_Friend, p_cmd, p_time);
	}

	/**
	 * The subtype is what the receiving onPacket switches on: Video asks for a random call,
	 * Video_Start carries the room id, and Video_Text carries a refusal or a reason for ending.
	 */
	public void sendRequst(UserInfo p_to, long p_time) {
		send(p_to, PacketType.PacketType_RandomVideo, PacketSubType.PacketSubType_Video, "", p_time);
	}

	public void sendConnect(UserInfo p_to, String p_RoomId, long p_time) {
		send(p_to, PacketType.PacketType_RandomVideo, PacketSubType.PacketSubType_Video_Start, p_RoomId, p_time);
	}

	public void sendDisconnect(UserInfo p_to, String p_reason, long p_time) {
		send(p_to, PacketType.PacketType_RandomVideo, PacketSubType.PacketSubType_Video_Text, p_reason, p_time);
	}

	private void send(final UserInfo p_to, PacketType p_type, PacketSubType p_subType, String p_content, long p_time) {
		// The body is serialized right away, so later changes to the caller's objects do not
		// change what is sent; the sender is always the current user.
		final String w_body = new XmppPacket(p_type, p_subType, p_time, m_app.getMe(), p_to, p_content, 0).toJSONString();
		m_Sender.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// connect is called first, so a send after a dropped connection signs in
					// again; if connect returns false, the packet is not sent.
					if (connect()) {
						// The recipient's address is their user id at DOMAIN, the same form this
						// side signs in with.
						ChatManager.getInstanceFor(m_Connection).chatWith(JidCreate.entityBareFrom(p_to.UserId + "@" + DOMAIN)).send(w_body);
					}
				} catch (Exception e) {
					Util.DebugLog("XmppEndPoint", "send: " + e, true);
				}
			}
		});
	}

	/**
	 * Runs on the main thread, posted there from the incoming chat listener.
	 */
	private void onPacket(XmppPacket p_packet) {
		UserInfo w_from = p_packet.FromUser;
		switch (p_packet.SubType) {
			case PacketSubType_Message_Text:
				long w_time = p_packet.SendTime;
				// The message is stored, and the sender's row in the message user list updated,
				// before any listener is told.
				m_app.getDbManager().addMessage(w_from.UserId, p_packet.Content, w_time, 0, 0, 0);
				m_app.getDbManager().addMsgUser(w_from.UserId, w_from.ImageUrl, w_from.NickName, w_from.Sex, w_time, p_packet.Content,
						false, w_from.VipLevel);
				MsgListInfo w_info = new MsgListInfo();
				w_info.UserId = w_from.UserId;
				w_info.Msg = p_packet.Content;
				w_info.Time = w_time;
				for (MessagListener w_listener : new ArrayList<MessagListener>(m_MessagListeners)) {
					w_listener.onNewMessage(w_info);
				}
				// A notification is raised only while onoffApp is false and the user's
				// Notification setting is 1.
				if (!onoffApp && m_app.getMe().Notification == 1) {
					notifyMessage(w_from, p_packet.Content);
				}
				break;
			case PacketSubType_Select_Friend:
				// The content "Friend#add#" stores 1; anything else, "Friend#remove#" included,
				// stores 0.
				m_app.getDbManager().setFriendAddMsg(w_from.UserId, "Friend#add#".equals(p_packet.Content) ? 1 : 0);
				break;
			case PacketSubType_Video:
				if (m_VideoState == VideoState.VideoState_RandomReady && m_VideoStateListener != null) {
					m_VideoStateListener.onVideoStateRequst(w_from);
				} else {
					// A request that arrives while this side is not waiting for a random call, or
					// when no listener is set, is answered with "random_refusal" as Video_Text,
					// which the other side's onPacket turns into onVideoStartConnectFail.
					sendDisconnect(w_from, "random_refusal", System.currentTimeMillis());
				}
				break;
			case PacketSubType_Video_Start:
				if (m_VideoStateListener != null) {
					m_VideoStateListener.onVideoStartRoomId(w_from, p_packet.Content);
				}
				break;
			case PacketSubType_Video_Text:
				if (m_VideoStateListener != null) {
					m_VideoStateListener.onVideoStartConnectFail(w_from);
				}
				break;
			default:
				break;
		}
	}

	private void notifyMessage(UserInfo p_from, String p_text) {
		UserInfo w_me = m_app.getMe();
		Intent w_intent = new Intent(m_app, IntroActivity.class);
		w_intent.putExtra("NewMsg", true);
		// NEW_TASK is required to start an activity from the application context; CLEAR_TOP brings
		// an existing IntroActivity to the front instead of stacking another one.
		w_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Sound and vibration are added bit by bit; with both off, the notification makes no
		// default sound or vibration.
		int w_defaults = 0;
		if (w_me.NotiSound == 1 && isSoundTime()) {
			w_defaults |= Notification.DEFAULT_SOUND;
		}
		if (w_me.NotiVibration == 1) {
			w_defaults |= Notification.DEFAULT_VIBRATE;
		}
		// Every message notification uses id 1, so a new one replaces the last one instead of
		// adding another.
		Notification w_notification = new Notification.Builder(m_app)
				.setSmallIcon(R.mipmap.icon)
				.setContentTitle(p_from.NickName)
				.setContentText(p_text)
				.setAutoCancel(true)
				.setDefaults(w_defaults)
				.setContentIntent(PendingIntent.getActivity(m_app, 0, w_intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
				.build();
		((NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, w_notification);
	}

	/** True inside the hours m_TimeS .. m_TimeE of the settings. */
	private boolean isSoundTime() {
		Calendar w_now = Calendar.getInstance();
		// Times are compared as minutes since midnight, so 08:15 becomes 495.
		int w_minute = w_now.get(Calendar.HOUR_OF_DAY) * 60 + w_now.get(Calendar.MINUTE);
		int w_start = m_app.m_TimeS_h * 60 + m_app.m_TimeS_m;
		int w_end = m_app.m_TimeE_h * 60 + m_app.m_TimeE_m;
		// When the window wraps past midnight, for example start 22:00 (1320) and end 07:00 (420),
		// 23:30 (1410) is inside because it is at or after the start, while 12:00 (720) is
		// outside. Both ends are inclusive.
		return w_start <= w_end ? (w_minute >= w_start && w_minute <= w_end) : (w_minute >= w_start || w_minute <= w_end);
	}
}
