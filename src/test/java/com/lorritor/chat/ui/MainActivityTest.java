/*
 * Drives MainActivity under Robolectric against servers started once per class, with one test
 * account signed in per test. Each test checks the drawer, the bottom buttons, the popups and back
 * navigation. Results are read in up to three ways: from the activity's views, from the cached
 * user returned by app().getMe(), and from fresh web API answers through AppDriver.call. Clicks
 * start work that finishes later, so every check waits first through AppDriver.idle or
 * AppDriver.idleUntil.
 */
package com.lorritor.chat.ui;

import static com.lorritor.chat.AppDriver.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorritor.chat.AppDriver;
import com.lorritor.chat.R;
import com.lorritor.chat.network.Net;
import com.lorritor.chat.ui.fragment.ChatFragment;
import com.lorritor.chat.ui.fragment.MsgUserListFragment;
import com.lorritor.chat.ui.fragment.ProfileFragment;
import com.lorritor.chat.ui.fragment.ProfileEditFragment;
import com.lorritor.chat.ui.fragment.RankFragment;
import com.lorritor.chat.ui.fragment.YorNDialogFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@BeforeClass
	public static void servers() throws Exception {
		AppDriver.startServers();
	}

	/**
	 * Presses back, waits, and asserts that the fragment now current in p_main is an instance of
	 * p_screen. The navigation tests chain it to walk back one screen at a time.
	 */
	private static void backTo(MainActivity p_main, Class<?> p_screen) throws Exception {
		p_main.onBackPressed();
		AppDriver.idle(300);
		assertTrue(p_screen.isInstance(AppDriver.current(p_main)));
	}

	@Test
	public void menuDrawerShowsHeartsReadBackOnResume() throws Exception {
		Intent w_intent = AppDriver.signIn("yuki", "pw1005");
		// Hearts spent elsewhere since sign-in.
		int w_left = ((Net.UserHeartResult) AppDriver.call(l -> app().getWeb().setMsgHeartTime(app(), 1005, 2, l)).result).UserHeart;
		// The server's remaining count must differ from the cached one; otherwise the drawer could
		// pass while still showing the stale value from sign-in.
		assertTrue(w_left != app().getMe().Heart);
		MainActivity w_main = AppDriver.launch(MainActivity.class, w_intent);
		AppDriver.idle(500);
		w_main.openMenu(null);
		TextView w_heart = (TextView) w_main.findViewById(R.id.menu_txt_heart);
		assertTrue(AppDriver.idleUntil(() -> {
			AppDriver.screenshot(w_main.getWindow().getDecorView(), "drawer");
			// String.format groups thousands with the default locale's separator, so under an
			// English locale a count of 1234 must read "1,234". A screenshot of the drawer is
			// taken on every poll.
			return String.format("%,d", w_left).equals(w_heart.getText().toString());
		}, 5000));
		assertEquals("Yuki", ((TextView) w_main.findViewById(R.id.menu_txt_nickname)).getText().toString());
	}

	@Test
	public void videoSwitchesAreSentToTheServer() throws Exception {
		MainActivity w_main = (MainActivity) AppDriver.startSignedIn("linh", "pw1008");
		w_main.findViewById(R.id.menu_btn_video).performClick();
		w_main.findViewById(R.id.menu_btn_video_tollfree).performClick();
		AppDriver.idle(1000);
		// After one click on each switch, the cached user holds video state 0 and toll-free state
		// 1, and the video button shows the off drawable.
		assertEquals(0, app().getMe().VideoState);
		assertEquals(1, app().getMe().VideoTollFreeState);
		assertEquals(R.drawable.menu_btn_off,
				shadowOf(((ImageView) w_main.findViewById(R.id.menu_btn_video)).getDrawable()).getCreatedFromResId());
		// The server is asked separately, so this passes only if the toll-free switch was actually
		// sent and not just stored locally.
		Net.VideoLogIndex w_tollFree = (Net.VideoLogIndex) AppDriver.call(l -> app().getWeb().getUserTollFree(app(), 1008, l)).result;
		assertEquals(1, w_tollFree.videoIndex);
	}

	@Test
	public void checkInWorksOncePerDay() throws Exception {
		MainActivity w_main = (MainActivity) AppDriver.startSignedIn("emily", "pw1003");
		assertEquals(View.VISIBLE, w_main.findViewById(R.id.menu_btn_checkin).getVisibility());
		// The cached heart count before check-in is the baseline for the reward.
		int w_hearts = app().getMe().Heart;
		w_main.findViewById(R.id.menu_btn_checkin).performClick();
		String w_success = w_main.getString(R.string.setting_checkin_success);
		assertTrue(AppDriver.idleUntil(() -> w_success.equals(ShadowToast.getTextOfLatestToast()), 5000));
		// A successful check-in adds exactly 5 hearts, so a count of 120 must become 125.
		assertEquals(w_hearts + 5, app().getMe().Heart);
		assertEquals("Check in every day for 50 coins", ((TextView) w_main.findViewById(R.id.menu_txt_checkin)).getText().toString());

		// A second check-in in the same run must show the fail toast and leave the count at the
		// first result.
		w_main.findViewById(R.id.menu_btn_checkin).performClick();
		String w_fail = w_main.getString(R.string.setting_checkin_fail);
		assertTrue(AppDriver.idleUntil(() -> w_fail.equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(w_hearts + 5, app().getMe().Heart);
	}

	@Test
	public void unconfirmedUserIsAskedToEditTheProfileFirst() throws Exception {
		// For account 1004, the check-in button opens a yes-or-no dialog instead of checking in,
		// and answering yes moves to the profile editor.
		MainActivity w_main = (MainActivity) AppDriver.startSignedIn("james", "pw1004");
		w_main.findViewById(R.id.menu_btn_checkin).performClick();
		AppDriver.idle(300);
		// The dialog is looked up by its tag, so this lookup depends on the tag the activity uses
		// when showing it.
		YorNDialogFragment w_dialog = (YorNDialogFragment) w_main.getSupportFragmentManager().findFragmentByTag("YorN Dialog");
		assertNotNull(w_dialog);
		assertEquals(w_main.getString(R.string.setting_checkin_text),
				((TextView) w_dialog.getView().findViewById(R.id.dil_yorn_txt)).getText().toString());
		w_dialog.getView().findViewById(R.id.dil_yorn_yes).performClick();
		AppDriver.idle(300);
		assertTrue(AppDriver.current(w_main) instanceof ProfileEditFragment);
	}

	@Test
	public void popupsOpenUntilClosedForTheDayAndTheShopLinkShowsTheGift() throws Exception {
		Intent w_intent = AppDriver.signIn("junho", "pw1002");
		// The activity is built through a controller that is kept, so the same instance can be
		// paused and resumed at the end of the test.
		ActivityController<MainActivity> w_controller = Robolectric.buildActivity(MainActivity.class, w_intent).setup();
		MainActivity w_main = w_controller.get();
		// The last started comes first.
		assertEquals(2, AppDriver.nextStarted(w_main, 5000).getIntExtra("num", -1));
		// Three starts are expected: the numbered popups 2 and 1, and before them the
		// PopupActivity intent whose link calls the shop.
		Intent w_second = AppDriver.nextStarted(w_main, 5000);
		Intent w_first = AppDriver.nextStarted(w_main, 5000);
		assertEquals(PopupActivity.class.getName(), w_first.getComponent().getClassName());
		assertEquals("javascript:window.Android.ShowShop();", w_first.getStringExtra("link"));
		assertEquals(1, w_second.getIntExtra("num", -1));

		PopupActivity w_popup = AppDriver.launch(PopupActivity.class, w_first);
		// Closing that popup for the day finishes it at once.
		w_popup.findViewById(R.id.dil_ad_btn_dayclose).performClick();
		assertTrue(w_popup.isFinishing());

		// A fresh MainActivity must start only the two numbered popups again; the null within the
		// shorter wait shows that the day-closed popup is not restarted.
		MainActivity w_again = AppDriver.launch(MainActivity.class, w_intent);
		assertEquals(2, AppDriver.nextStarted(w_again, 5000).getIntExtra("num", -1));
		assertEquals(1, AppDriver.nextStarted(w_again, 5000).getIntExtra("num", -1));
		assertNull(AppDriver.nextStarted(w_again, 1000));
		// The popup list's shop link turns the gift button on for a man from the next resume.
		assertEquals(View.GONE, w_main.findViewById(R.id.main_btn_btm_gift_li).getVisibility());
		// Only after a pause and resume of the original activity does the gift button change from
		// gone to visible.
		w_controller.pause().resume();
		assertEquals(View.VISIBLE, w_main.findViewById(R.id.main_btn_btm_gift_li).getVisibility());
	}

	@Test
	public void backFromRankingReachesTheMainScreenThenTheLeaveDialog() throws Exception {
		MainActivity w_main = (MainActivity) AppDriver.startSignedIn("wei", "pw1006");
		w_main.findViewById(R.id.main_btn_btm_rank).performClick();
		AppDriver.idle(300);
		assertTrue(AppDriver.current(w_main) instanceof RankFragment);
		// A member's profile from the ranking, and back to the ranking.
		ListView w_rows = ((PullToRefreshListView) w_main.findViewById(R.id.lv_main)).getRefreshableView();
		// Ranking rows come from the server, so the click waits until at least one row exists.
		assertTrue(AppDriver.idleUntil(() -> w_rows.getChildCount() > 0, 10000));
		w_rows.getChildAt(0).findViewById(R.id.row_btn_profile).performClick();
		AppDriver.idle(300);
		assertTrue(AppDriver.current(w_main) instanceof ProfileFragment);
		// Back retraces the screens in order: profile, then ranking, then the chat fragment. A
		// further back opens the dialog tagged "End Dialog" instead of finishing the activity.
		backTo(w_main, RankFragment.class);
		backTo(w_main, ChatFragment.class);
		w_main.onBackPressed();
		AppDriver.idle(300);
		assertNotNull(w_main.getSupportFragmentManager().findFragmentByTag("End Dialog"));
	}

	@Test
	public void aPushedPostThatFailsLeavesTheMainScreenWhoseBlinkEndsWithIt() throws Exception {
		Intent w_intent = AppDriver.signIn("maria", "pw1007");
		// The PostNo extra makes the activity open a pushed post on start. With 999999 that fails,
		// and the server error toast appears.
		w_intent.putExtra("PostNo", 999999);
		ActivityController<MainActivity> w_controller = Robolectric.buildActivity(MainActivity.class, w_intent).setup();
		MainActivity w_main = w_controller.get();
		String w_error = w_main.getString(R.string.err_server);
		assertTrue(AppDriver.idleUntil(() -> w_error.equals(ShadowToast.getTextOfLatestToast()), 5000));
		// A message comes in: the next resume opens the list, and back leads to the main screen.
		app().getDbManager().addMessage(1001, "Hi", System.currentTimeMillis(), 0, 0, 0);
		// The message added to the local database is picked up on the next resume, which shows the
		// message user list.
		w_controller.pause().resume();
		AppDriver.idle(300);
		assertTrue(AppDriver.current(w_main) instanceof MsgUserListFragment);
		backTo(w_main, ChatFragment.class);

		// The message button blinks until the screen is destroyed.
		w_main.mNewMsgHandlerOff();
		ImageView w_send = (ImageView) w_main.findViewById(R.id.main_btn_btm_send);
		// Waiting for the blank phase of the blink first makes the state after destroy
		// distinguishable from a blink that simply happened to stop there.
		assertTrue(AppDriver.idleUntil(() -> shadowOf(w_send.getDrawable()).getCreatedFromResId() == R.drawable.main_bt_blank, 3000));
		// After destroy the drawable must stay blank across four checks 400 apart, so no blink
		// step runs once the activity is gone.
		w_controller.pause().stop().destroy();
		for (int i = 0; i < 4; i++) {
			AppDriver.idle(400);
			assertEquals(R.drawable.main_bt_blank, shadowOf(w_send.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void topMenuIconsAndTheBlinkingMessageButtonKeepTheirStates() throws Exception {
		Intent w_intent = AppDriver.signIn("minji", "pw1001");
		// A message stored before launch makes the send button blink from the start.
		app().getDbManager().addMessage(1002, "Hi", System.currentTimeMillis(), 0, 0, 0);
		MainActivity w_main = AppDriver.launch(MainActivity.class, w_intent);
		ImageView w_cum = (ImageView) w_main.findViewById(R.id.to_menu_btn_cum);
		// Each click toggles the icon between its on and off drawables.
		w_cum.performClick();
		assertEquals(R.drawable.top_menu_icon_cum_on, shadowOf(w_cum.getDrawable()).getCreatedFromResId());
		w_cum.performClick();
		assertEquals(R.drawable.top_menu_icon_cum, shadowOf(w_cum.getDrawable()).getCreatedFromResId());

		// Read all while the message button blinks in its blank phase.
		ImageView w_send = (ImageView) w_main.findViewById(R.id.main_btn_btm_send);
		assertTrue(AppDriver.idleUntil(() -> shadowOf(w_send.getDrawable()).getCreatedFromResId() == R.drawable.main_bt_blank, 3000));
		// Marking all messages read during the blank phase must end the blink on the normal icon
		// rather than leaving it blank.
		w_main.findViewById(R.id.msgulist_btn_allread).performClick();
		AppDriver.idle(2000);
		assertEquals(R.drawable.card_msg_btn_icon, shadowOf(w_send.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void drawerProfileShowsMeAndShareOffersTheInvite() throws Exception {
		MainActivity w_main = (MainActivity) AppDriver.startSignedIn("yuki", "pw1005");
		// The drawer's profile button opens the signed-in user's own profile, so the motto shown
		// is the one for account 1005.
		w_main.findViewById(R.id.menu_btn_profile).performClick();
		AppDriver.idle(300);
		assertEquals("Anime and travel", ((TextView) w_main.findViewById(R.id.pro_txt_motto)).getText().toString());

		// Share starts a chooser whose EXTRA_INTENT is the send intent holding the invite text.
		w_main.findViewById(R.id.menu_btn_share).performClick();
		Intent w_chooser = AppDriver.nextStarted(w_main, 1000);
		assertEquals(Intent.ACTION_CHOOSER, w_chooser.getAction());
		Intent w_send = (Intent) w_chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(w_send.getStringExtra(Intent.EXTRA_TEXT).startsWith(w_main.getString(R.string.share_ment)));
		// The text ends with a referrer parameter that carries id 1005 between percent-encoded #
		// signs.
		assertTrue(w_send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.lorritor.chat&referrer=user%231005%23"));
	}
}
