/*
 * Exercises RandomReadyActivity, the screen started by the main random button. The tests cover its
 * camera preview, leaving by back, the VIP gate, the edge drag that starts a search, cancelling a
 * search, empty searches, and a match arranged with a second XMPP client. Searches wait on
 * main-looper delays, so tests advance the looper by whole seconds. Where the outcome depends on
 * other users, their random state is set through the web API before the screen opens.
 */
package com.lorritor.chat.ui;

import static com.lorritor.chat.AppDriver.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorritor.chat.AppDriver;
import com.lorritor.chat.R;
import com.lorritor.chat.data.UserInfo;
import com.lorritor.chat.network.Net;
import com.lorritor.chat.ui.fragment.ChatFragment;
import com.lorritor.chat.ui.fragment.YorNDialogFragment;
import com.lorritor.chat.ui.view.SelfCameraView;
import com.lorritor.chat.xmpp.XmppEndPointService;
import com.lorritor.chat.xmpp.XmppPacket;
import com.lorritor.chat.xmpp.XmppPacket.PacketSubType;
import com.lorritor.chat.xmpp.XmppPacket.PacketType;
import com.lorritor.chat.xmpp.XmppPeer;

import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RandomReadyActivityTest {

	@BeforeClass
	public static void servers() throws Exception {
		AppDriver.startServers();
	}

	/**
	 * Returns null until the dialog is shown; the empty-search test polls for that.
	 */
	private static YorNDialogFragment question(RandomReadyActivity p_random) {
		return (YorNDialogFragment) p_random.getSupportFragmentManager().findFragmentByTag("YorN Dialog");
	}

	@Test
	public void cameraPreviewShowsAndBackAtIdleLeavesWithoutTheShop() throws Exception {
		AppDriver.signIn("maria", "pw1007");
		RandomReadyActivity w_random = AppDriver.launch(RandomReadyActivity.class, null);
		FrameLayout w_preview = (FrameLayout) w_random.findViewById(R.id.main_fl);
		SelfCameraView w_camera = (SelfCameraView) w_preview.getChildAt(0);
		// The surface callbacks are called directly. After a 320 by 240 change, the preview must
		// span the full display width.
		w_camera.surfaceCreated(w_camera.getHolder());
		w_camera.surfaceChanged(w_camera.getHolder(), 0, 320, 240);
		assertEquals(View.VISIBLE, w_preview.getVisibility());
		assertEquals(w_random.getResources().getDisplayMetrics().widthPixels, w_preview.getLayoutParams().width);

		// Back while no search is running finishes with RESULT_OK and SHOP_OPEN 0 in the result.
		w_random.onBackPressed();
		assertTrue(w_random.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(w_random).getResultCode());
		assertEquals(0, shadowOf(w_random).getResultIntent().getIntExtra("SHOP_OPEN", -1));
	}

	@Test
	public void aMemberBelowVipZeroIsOfferedTheShop() throws Exception {
		MainActivity w_main = (MainActivity) AppDriver.startSignedIn("maria", "pw1007");
		// A VIP level of -1 makes the search stop at a shop question instead of searching.
		app().getMe().VipLevel = -1;
		w_main.findViewById(R.id.main_btn_btm_random).performClick();
		Intent w_ready = AppDriver.nextStarted(w_main, 1000);
		RandomReadyActivity w_random = AppDriver.launch(RandomReadyActivity.class, w_ready);
		AppDriver.dragWindowShut(w_random);
		AppDriver.idle(200);
		assertEquals(w_random.getString(R.string.random_only_full_member),
				((TextView) question(w_random).getView().findViewById(R.id.dil_yorn_txt)).getText().toString());
		question(w_random).getView().findViewById(R.id.dil_yorn_yes).performClick();
		Intent w_shop = AppDriver.nextStarted(w_random, 1000);
		assertEquals(MainActivity.class.getName(), w_shop.getComponent().getClassName());
		// Answering yes starts MainActivity with go_shop set to 1.
		assertEquals(1, w_shop.getIntExtra("go_shop", 0));
		// It closes with no result for the main screen, which stays as it is.
		shadowOf(w_main).receiveResult(w_ready, shadowOf(w_random).getResultCode(), shadowOf(w_random).getResultIntent());
		// When the random screen's result is handed back to the main activity, the chat fragment
		// stays current.
		assertTrue(AppDriver.current(w_main) instanceof ChatFragment);
	}

	@Test
	public void aDragToTheEdgeSearchesUntilTheScreenIsGone() throws Exception {
		AppDriver.signIn("maria", "pw1007");
		ActivityController<RandomReadyActivity> w_controller = Robolectric.buildActivity(RandomReadyActivity.class).setup();
		RandomReadyActivity w_random = w_controller.get();
		int w_width = w_random.getResources().getDisplayMetrics().widthPixels;
		long w_time = SystemClock.uptimeMillis();
		// Drags from 5 px inside the right edge to x 0 within 100 ms; this must show the loading
		// panel with the waiting text.
		w_random.onTouchEvent(MotionEvent.obtain(w_time, w_time, MotionEvent.ACTION_DOWN, w_width - 5, 300, 0));
		w_random.onTouchEvent(MotionEvent.obtain(w_time, w_time + 50, MotionEvent.ACTION_MOVE, 0, 300, 0));
		w_random.onTouchEvent(MotionEvent.obtain(w_time, w_time + 100, MotionEvent.ACTION_UP, 0, 300, 0));
		View w_loading = w_random.findViewById(R.id.main_ll_lodding);
		assertEquals(View.VISIBLE, w_loading.getVisibility());
		assertEquals(w_random.getString(R.string.random_connect_waite),
				((TextView) w_random.findViewById(R.id.main_txt_lodding)).getText().toString());

		// The first try is still waiting when the screen goes: it never comes.
		w_controller.pause().stop().destroy();
		// Seven seconds covers the longest first-try delay, yet the panel keeps its state because
		// nothing updates the destroyed screen.
		ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, w_loading.getVisibility());
	}

	@Test
	public void aSearchCancelledWhileItsRequestIsOnItsWayStaysCancelled() throws Exception {
		AppDriver.signIn("maria", "pw1007");
		RandomReadyActivity w_random = AppDriver.launch(RandomReadyActivity.class, null);
		AppDriver.dragWindowShut(w_random);
		// The first try waits 3 to 6 s, then asks the web API.
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		// Six idle seconds reach the end of the longest delay, so back is pressed while the
		// request may be under way. Two seconds later the panel must still be gone.
		w_random.onBackPressed();
		AppDriver.idle(2000);
		assertEquals(View.GONE, w_random.findViewById(R.id.main_ll_lodding).getVisibility());
	}

	@Test
	public void threeEmptySearchesAskWhetherToGoOn() throws Exception {
		AppDriver.signIn("maria", "pw1007");
		// Nobody else is waiting.
		Net.UserList w_all = (Net.UserList) AppDriver.call(l -> app().getWeb().getUserList(app(), 1007, -1, 0, 1, "0", false, "", 1, l)).result;
		// Every user the list call returns gets random state 2 before the screen opens.
		for (UserInfo w_user : w_all.Users) {
			AppDriver.call(l -> app().getWeb().func_SetRandomState(app(), w_user.UserId, 2, l));
		}
		RandomReadyActivity w_random = AppDriver.launch(RandomReadyActivity.class, null);
		AppDriver.dragWindowShut(w_random);
		// Each poll advances the main looper by one second so the retry delays elapse. The empty
		// tries end in the question dialog with the not-member text.
		assertTrue(AppDriver.idleUntil(() -> {
			org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
			return question(w_random) != null;
		}, 30000));
		assertEquals(w_random.getString(R.string.random_not_member),
				((TextView) question(w_random).getView().findViewById(R.id.dil_yorn_txt)).getText().toString());
	}

	@Test
	public void roomIdFromThePartnerOpensTheCallAndHangingUpTellsThePartner() throws Exception {
		AppDriver.signIn("linh", "pw1008");
		// Starting the XMPP service connects the endpoint, and the test waits for that connection
		// before arranging the match.
		Robolectric.buildService(XmppEndPointService.class).create().startCommand(0, 1);
		assertTrue(AppDriver.idleUntil(() -> app().getXmppEndPoint().isConnected(), 15000));
		// A separate XMPP client logged in as 1006 receives what the app sends and answers it.
		XmppPeer w_wei = new XmppPeer(1006, "Wei", "pw1006");
		try {
			Net.UserList w_all = (Net.UserList) AppDriver.call(l -> app().getWeb().getUserList(app(), 1008, -1, 0, 1, "0", false, "", 1, l)).result;
			for (UserInfo w_user : w_all.Users) {
				// Only 1006 gets state 1 and everyone else gets 2, unlike the empty-search test
				// where every user gets 2.
				AppDriver.call(l -> app().getWeb().func_SetRandomState(app(), w_user.UserId, w_user.UserId == 1006 ? 1 : 2, l));
			}
			RandomReadyActivity w_random = AppDriver.launch(RandomReadyActivity.class, null);
			AppDriver.dragWindowShut(w_random);
			XmppPacket w_request = null;
			// Polls up to 100 times, skipping packets that are not a video request from 1008.
			for (int i = 0; i < 100 && (w_request == null || w_request.SubType != PacketSubType.PacketSubType_Video
					|| w_request.FromUser.UserId != 1008); i++) {
				// Packets kept for Wei while he was away may come first.
				AppDriver.idle(100);
				w_request = w_wei.m_Received.poll();
			}
			assertEquals(PacketSubType.PacketSubType_Video, w_request.SubType);

			// Answering with a video start packet that carries a room URL makes the screen start
			// VideoConnectActivity with that URL as RoomId.
			w_wei.send(w_request.FromUser, PacketType.PacketType_RandomVideo, PacketSubType.PacketSubType_Video_Start, "http://127.0.0.1:18080/room/?r=x");
			Intent w_call = AppDriver.nextStarted(w_random, 10000);
			assertEquals("http://127.0.0.1:18080/room/?r=x", w_call.getStringExtra("RoomId"));

			VideoConnectActivity w_screen = AppDriver.launch(VideoConnectActivity.class, w_call);
			w_screen.findViewById(R.id.call_btn_disconnect).performClick();
			assertEquals(0, shadowOf(w_screen).getResultIntent().getIntExtra("RandomType", -1));
			// Handing the hang-up result, RandomType 0, back to the random screen makes it send a
			// text packet to the partner.
			shadowOf(w_random).receiveResult(w_call, shadowOf(w_screen).getResultCode(), shadowOf(w_screen).getResultIntent());
			XmppPacket w_bye = w_wei.receive();
			// Skips other packets until the text packet from 1008 arrives; its content must be
			// "random_disconnect".
			while (w_bye.SubType != PacketSubType.PacketSubType_Video_Text || w_bye.FromUser.UserId != 1008) {
				w_bye = w_wei.receive();
			}
			assertEquals("random_disconnect", w_bye.Content);
		} finally {
			// Closing in finally disconnects both the peer and the endpoint even when an assertion
			// fails.
			w_wei.close();
			app().getXmppEndPoint().disconnect();
		}
	}
}
