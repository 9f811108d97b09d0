/*
 * Tests the app's XMPP endpoint end to end. Each test signs the app in, starts XmppEndPointService
 * so the endpoint connects, then opens a second connection for the other user through XmppPeer and
 * trades XmppPacket messages with the app. Packets the app sends are read from the peer's queue.
 * Packets the peer sends are checked by polling the app's database, views, notification manager or
 * activity state with AppDriver.idleUntil. After each test both connections are closed, so the
 * next test connects afresh.
 */
package com.lorritor.chat.xmpp;

import static com.lorritor.chat.AppDriver.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritor.chat.AppDriver;
import com.lorritor.chat.R;
import com.lorritor.chat.data.MsgUserListInfo;
import com.lorritor.chat.data.UserInfo;
import com.lorritor.chat.ui.MainActivity;
import com.lorritor.chat.ui.RandomReadyActivity;
import com.lorritor.chat.ui.VideoConnectActivity;
import com.lorritor.chat.xmpp.XmppPacket.PacketSubType;
import com.lorritor.chat.xmpp.XmppPacket.PacketType;

import java.util.Calendar;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Two users on one prosody: the app signed in as Junho (1002) and Minji's device (1001).
 */
@RunWith(RobolectricTestRunner.class)
public class XmppEndPointTest {

	/**
	 * Opened last in signInAndConnect. It stays null when a test fails before that point, which
	 * close checks.
	 */
	private XmppPeer m_Minji;

	@BeforeClass
	public static void servers() throws Exception {
		AppDriver.startServers();
	}

	@After
	public void close() {
		if (m_Minji != null) {
			m_Minji.close();
		}
		app().getXmppEndPoint().disconnect();
	}

	private MainActivity signInAndConnect() throws Exception {
		MainActivity w_main = (MainActivity) AppDriver.startSignedIn("junho", "pw1002");
		// Robolectric does not start services on its own, so the service is built and given a
		// start command directly. Connecting finishes asynchronously, hence the wait of up to 15
		// seconds.
		Robolectric.buildService(XmppEndPointService.class).create().startCommand(0, 1);
		assertTrue(AppDriver.idleUntil(() -> app().getXmppEndPoint().isConnected(), 15000));
		// The peer signs in only after the app is connected. Its constructor waits 500 ms and then
		// clears its queue, so packets the server held for Minji from earlier tests never reach
		// receive().
		m_Minji = new XmppPeer(1001, "Minji", "pw1001");
		return w_main;
	}

	/**
	 * Only UserId is set, because XmppPeer.send addresses the message by it: 1002 becomes
	 * 1002@DOMAIN.
	 */
	private static UserInfo user(int p_UserId) {
		UserInfo w_user = new UserInfo();
		w_user.UserId = p_UserId;
		return w_user;
	}

	@Test
	public void textsGoBothWaysAndAnArrivalIsStoredListedAndNotified() throws Exception {
		MainActivity w_main = signInAndConnect();
		// receive waits up to 10 seconds for the peer's next packet and returns null if none
		// arrives.
		app().getXmppEndPoint().sendMsgText(m_Minji.m_Me, "Hello Minji", System.currentTimeMillis());
		XmppPacket w_packet = m_Minji.receive();
		assertEquals(PacketSubType.PacketSubType_Message_Text, w_packet.SubType);
		assertEquals("Hello Minji", w_packet.Content);
		// The endpoint fills FromUser with the signed-in user, Junho.
		assertEquals("Junho", w_packet.FromUser.NickName);

		m_Minji.send(user(1002), PacketType.PacketType_Message, PacketSubType.PacketSubType_Message_Text, "Hi Junho");
		// An incoming text is handled asynchronously, so the test polls until the database counts
		// one new message.
		assertTrue(AppDriver.idleUntil(() -> app().getDbManager().getNewMsgCount() == 1, 10000));
		// The first conversation row is Minji's and holds her last text.
		MsgUserListInfo w_row = app().getDbManager().getMsgUserList(0).get(0);
		assertEquals("Minji", w_row.NickName);
		assertEquals("Hi Junho", w_row.LastMsg);
		assertEquals(1, ((ListView) w_main.findViewById(R.id.lv_recent_messages)).getAdapter().getCount());
		// The message button blinks.
		assertTrue(AppDriver.idleUntil(() -> shadowOf(((ImageView) w_main.findViewById(R.id.main_btn_btm_send)).getDrawable())
				.getCreatedFromResId() == R.drawable.main_bt_blank, 3000));
		// FragMsg is followed by a short idle before the conversation list is looked up. That list
		// is kept so the next arrival can be checked in it.
		w_main.FragMsg();
		AppDriver.idle(200);
		ListView w_conversations = (ListView) w_main.findViewById(R.id.msguserlist_list);

		// With no screen in front the arrival is notified; outside the sound hours it is silent.
		app().getXmppEndPoint().onoffApp = false;
		// The sound hours are set to start one hour from now and end two hours from now, so the
		// current hour falls outside them. At 23h, for example, start is 0 and end is 1, because %
		// 24 wraps past midnight.
		int w_hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		app().m_TimeS_h = (w_hour + 1) % 24;
		app().m_TimeE_h = (w_hour + 2) % 24;
		m_Minji.send(user(1002), PacketType.PacketType_Message, PacketSubType.PacketSubType_Message_Text, "Are you there?");
		NotificationManager w_manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 1 is polled until the arrival has been posted.
		assertTrue(AppDriver.idleUntil(() -> shadowOf(w_manager).getNotification(1) != null, 10000));
		Notification w_notification = shadowOf(w_manager).getNotification(1);
		// The sound bit is clear while the vibrate bit is set.
		assertEquals(0, w_notification.defaults & Notification.DEFAULT_SOUND);
		assertEquals(Notification.DEFAULT_VIBRATE, w_notification.defaults & Notification.DEFAULT_VIBRATE);
		// The new-message count is 2: the earlier text plus this one.
		assertEquals(2, app().getDbManager().getNewMsgCount());
		// The open conversation list follows.
		assertEquals("2", ((TextView) w_conversations.getAdapter().getView(0, null, w_conversations).findViewById(R.id.row_txt_count))
				.getText().toString());
	}

	@Test
	public void friendNoticesSetAndClearTheFriendAddFlag() throws Exception {
		signInAndConnect();
		// The notice type and subtype stay the same, and only the content ("Friend#add#" or
		// "Friend#remove#") decides whether Minji's flag is set to 1 or cleared to 0. Both waits
		// poll the database.
		m_Minji.send(user(1002), PacketType.PacketType_Select, PacketSubType.PacketSubType_Select_Friend, "Friend#add#");
		assertTrue(AppDriver.idleUntil(() -> app().getDbManager().getFriendAddMsg(1001) == 1, 10000));
		m_Minji.send(user(1002), PacketType.PacketType_Select, PacketSubType.PacketSubType_Select_Friend, "Friend#remove#");
		assertTrue(AppDriver.idleUntil(() -> app().getDbManager().getFriendAddMsg(1001) == 0, 10000));
	}

	@Test
	public void aUserNotWaitingRefusesTheRandomRequest() throws Exception {
		signInAndConnect();
		// The request comes while no search is running. After 500 ms the app's answer is a
		// Video_Text packet, not Video_Start.
		m_Minji.send(user(1002), PacketType.PacketType_RandomVideo, PacketSubType.PacketSubType_Video, "");
		AppDriver.idle(500);
		XmppPacket w_answer = m_Minji.receive();
		assertEquals(PacketSubType.PacketSubType_Video_Text, w_answer.SubType);
	}

	@Test
	public void waitingUserAnswersARandomRequestWithTheRoomAndBothEndTogether() throws Exception {
		MainActivity w_main = signInAndConnect();
		RandomReadyActivity w_random = AppDriver.launch(RandomReadyActivity.class, null);
		// Dragging the window shut starts the search.
		AppDriver.dragWindowShut(w_random);
		// Minji asks now and then; until the search runs the request is refused.
		int[] w_tick = {0};
		// The request is re-sent on every 25th call of the condition (calls 0, 25, 50 and so on),
		// because requests made before the search runs are refused. Each call drains the peer's
		// queue and succeeds at the first Video_Start.
		assertTrue(AppDriver.idleUntil(() -> {
			if (w_tick[0]++ % 25 == 0) {
				m_Minji.send(user(1002), PacketType.PacketType_RandomVideo, PacketSubType.PacketSubType_Video, "");
			}
			for (XmppPacket w_packet; (w_packet = m_Minji.m_Received.poll()) != null;) {
				if (w_packet.SubType == PacketSubType.PacketSubType_Video_Start) {
					return true;
				}
			}
			return false;
		}, 20000));

		// The random screen then starts the call screen itself, and nextStarted waits up to 5
		// seconds for that intent.
		Intent w_call = AppDriver.nextStarted(w_random, 5000);
		assertEquals(VideoConnectActivity.class.getName(), w_call.getComponent().getClassName());
		// The room is a URL on the local server with a randomroom_ prefix, and the "user" extra is
		// Minji.
		assertTrue(w_call.getStringExtra("RoomId").startsWith("http://127.0.0.1:18080/room/?r=randomroom_"));
		assertEquals(1001, ((UserInfo) w_call.getSerializableExtra("user")).UserId);

		// Minji hangs up: the call screen closes with RandomType 1 and the search goes on.
		VideoConnectActivity w_screen = AppDriver.launch(VideoConnectActivity.class, w_call);
		m_Minji.send(user(1002), PacketType.PacketType_RandomVideo, PacketSubType.PacketSubType_Video_Text, "random_disconnect");
		assertTrue(AppDriver.idleUntil(w_screen::isFinishing, 10000));
		// The call screen's result intent carries RandomType 1.
		assertEquals(1, shadowOf(w_screen).getResultIntent().getIntExtra("RandomType", -1));
		// The result is handed back by hand, as Robolectric does not deliver it.
		shadowOf(w_random).receiveResult(w_call, shadowOf(w_screen).getResultCode(), shadowOf(w_screen).getResultIntent());
		// Other packets are skipped until a Video_Text arrives. A null from receive after 10
		// silent seconds ends the loop and fails the assertion below.
		XmppPacket w_bye = m_Minji.receive();
		while (w_bye != null && w_bye.SubType != PacketSubType.PacketSubType_Video_Text) {
			w_bye = m_Minji.receive();
		}
		assertNotNull(w_bye);
		assertEquals("random_disconnect", w_bye.Content);
		// Only the call ends; the main screen stays open.
		assertTrue(!w_main.isFinishing());
	}

	@Test
	public void signingInTheSameAccountElsewhereEndsTheApp() throws Exception {
		MainActivity w_main = signInAndConnect();
		// A second connection signed in to Junho's own account. The app must react to it by
		// finishing MainActivity.
		XmppPeer w_otherDevice = new XmppPeer(1002, "Junho", "pw1002");
		try {
			assertTrue(AppDriver.idleUntil(w_main::isFinishing, 10000));
		} finally {
			w_otherDevice.close();
		}
	}
}
