/*
 * Drives the members list through its screens. It filters the list with spinners and searches it
 * from the drawer, opens profiles, and reloads the list with a pull gesture. It sends paid
 * messages, starts video, toll-free and AI calls, and toggles friends from the profile dialog. The
 * static helpers openList, rows, row and dialog are shared by every test. openList must run first,
 * because it leaves the list loaded. rows is re-read inside each wait because the list view can be
 * replaced or absent while a fragment swaps.
 */
package com.lorritor.chat.ui.fragment;

import static com.lorritor.chat.AppDriver.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorritor.chat.AppDriver;
import com.lorritor.chat.R;
import com.lorritor.chat.data.UserInfo;
import com.lorritor.chat.ui.ImageViewActivity;
import com.lorritor.chat.ui.MainActivity;
import com.lorritor.chat.ui.VideoAiConnectActivity;
import com.lorritor.chat.ui.VideoConnectActivity;
import com.lorritor.chat.ui.VideoTollFreeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {

	@BeforeClass
	public static void servers() throws Exception {
		AppDriver.startServers();
	}

	/** Signs in and opens the members list, as a grid when p_grid is set (chosen in the settings). */
	static MainActivity openList(String p_Id, String p_Pw, boolean p_grid, int p_listId) throws Exception {
		MainActivity w_main = (MainActivity) AppDriver.startSignedIn(p_Id, p_Pw);
		if (p_grid) {
			w_main.findViewById(R.id.menu_btn_setting).performClick();
			AppDriver.idle(200);
			w_main.findViewById(R.id.settings_grid).performClick();
		}
		// Either main list id opens the chat fragment, and any other id opens the rank fragment;
		// the false argument is passed through as is.
		if (p_listId == R.id.gv_main || p_listId == R.id.lv_main) {
			w_main.FragChat(false);
		} else {
			w_main.FragRank(false);
		}
		// The condition checks each link for null because the view or its adapter may not exist
		// yet. Its result is ignored, so an empty list shows up later as a failed lookup rather
		// than here.
		AppDriver.idleUntil(() -> rows(w_main, p_grid) != null && rows(w_main, p_grid).getAdapter() != null
				&& rows(w_main, p_grid).getAdapter().getCount() > 0, 10000);
		AppDriver.idle(300);
		return w_main;
	}

	/**
	 * Returns null when the chosen view is not in the hierarchy; otherwise it unwraps the
	 * pull-to-refresh view to the scrolling list inside it.
	 */
	static AbsListView rows(MainActivity p_main, boolean p_grid) {
		View w_ptr = p_main.findViewById(p_grid ? R.id.gv_main : R.id.lv_main);
		return w_ptr == null ? null : ((com.handmark.pulltorefresh.library.PullToRefreshBase<?>) w_ptr).getRefreshableView();
	}

	/**
	 * Only laid-out children are searched, not every adapter item, so a member scrolled out of
	 * view is not found. For this reason one test scrolls to the last row before looking up the
	 * row it wants.
	 */
	static View row(AbsListView p_list, String p_nickName) {
		for (int i = 0; i < p_list.getChildCount(); i++) {
			TextView w_name = (TextView) p_list.getChildAt(i).findViewById(R.id.row_txt_nickname);
			// endsWith lets the name text carry anything before the nickname and still match.
			if (w_name.getText().toString().endsWith(p_nickName)) {
				return p_list.getChildAt(i);
			}
		}
		// On a miss, the error lists the visible names and the adapter's total count, which
		// separates an off-screen row from a missing member.
		StringBuilder w_names = new StringBuilder();
		for (int i = 0; i < p_list.getChildCount(); i++) {
			w_names.append(((TextView) p_list.getChildAt(i).findViewById(R.id.row_txt_nickname)).getText()).append(',');
		}
		throw new AssertionError(p_nickName + " is not listed: " + w_names + " of " + p_list.getCount());
	}

	/**
	 * Idles first so a dialog shown by the last click has been committed before the tag lookup.
	 * The unchecked cast means a wrong type fails at the caller's assignment, not here.
	 */
	static <T> T dialog(MainActivity p_main, String p_tag) throws Exception {
		AppDriver.idle(200);
		@SuppressWarnings("unchecked")
		T w_dialog = (T) p_main.getSupportFragmentManager().findFragmentByTag(p_tag);
		assertNotNull(p_tag, w_dialog);
		return w_dialog;
	}

	@Test
	public void listShowsTheSpinnersFilter() throws Exception {
		MainActivity w_main = openList("emily", "pw1003", false, R.id.lv_main);
		ListAdapter w_adapter = rows(w_main, false).getAdapter();
		// A woman in North America sees the men of her region first.
		for (int i = 0; i < w_adapter.getCount(); i++) {
			UserInfo w_user = (UserInfo) w_adapter.getItem(i);
			// With the default filter, every row must have Sex 0 and Local 2; an empty adapter
			// would pass this loop, so the row lookup after it proves the list is not empty.
			assertEquals(0, w_user.Sex);
			assertEquals(2, w_user.Local);
		}
		row(rows(w_main, false), "James");

		((Spinner) w_main.findViewById(R.id.spinner_local)).setSelection(0);
		((Spinner) w_main.findViewById(R.id.spinner_sex)).setSelection(0);
		// Widening both spinners must bring in more than three rows; the extra idle lets later
		// pages settle before the checks.
		assertTrue(AppDriver.idleUntil(() -> rows(w_main, false).getAdapter().getCount() > 3, 10000));
		AppDriver.idle(1000);
		boolean w_women = false;
		java.util.Set<Integer> w_ids = new java.util.HashSet<Integer>();
		for (int i = 0; i < w_adapter.getCount(); i++) {
			UserInfo w_user = (UserInfo) w_adapter.getItem(i);
			w_women |= w_user.Sex == 1;
			// Four fixed user ids must never appear in the widened list. HashSet.add returns false
			// on a repeat, which catches a member listed twice across pages.
			assertFalse(w_user.UserId == 1003 || w_user.UserId == 1009 || w_user.UserId == 1011 || w_user.UserId == 1012);
			assertTrue("listed twice: " + w_user.NickName, w_ids.add(w_user.UserId));
		}
		assertTrue(w_women);

		// Linh has no picture: a tap on it opens nothing.
		while (org.robolectric.Shadows.shadowOf(w_main).getNextStartedActivity() != null) {
		}
		row(rows(w_main, false), "Linh").findViewById(R.id.row_img_user).performClick();
		assertEquals(null, AppDriver.nextStarted(w_main, 500));

		// A region with nobody in it empties the list.
		((Spinner) w_main.findViewById(R.id.spinner_local)).setSelection(6);
		// Index 6 of the region spinner must leave the list with no rows at all.
		assertTrue(AppDriver.idleUntil(() -> rows(w_main, false).getCount() == 0, 10000));
	}

	@Test
	public void mainScreenListsMembersAndTheDrawerSearchNarrowsThem() throws Exception {
		MainActivity w_main = (MainActivity) AppDriver.startSignedIn("wei", "pw1006");
		// Searching from the drawer narrows the main list to the one match for the fragment "inh".
		assertTrue(AppDriver.idleUntil(() -> rows(w_main, false).getCount() > 1, 10000));
		((EditText) w_main.findViewById(R.id.menu_et_search)).setText("inh");
		w_main.findViewById(R.id.menu_btn_search).performClick();
		assertTrue(AppDriver.idleUntil(() -> rows(w_main, false).getCount() == 1, 10000));
		assertEquals("Linh", ((UserInfo) rows(w_main, false).getAdapter().getItem(0)).NickName);

		// A row's Profile button shows that member.
		row(rows(w_main, false), "Linh").findViewById(R.id.row_btn_profile).performClick();
		AppDriver.idle(300);
		assertEquals("Linh", ((TextView) w_main.findViewById(R.id.pro_txt_nickname)).getText().toString());
		// The expected age comes from the device clock, so the assertion follows the calendar year
		// instead of a fixed number.
		assertEquals(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 2000),
				((TextView) w_main.findViewById(R.id.pro_txt_age)).getText().toString());
		assertEquals("Foodie", ((TextView) w_main.findViewById(R.id.pro_txt_motto)).getText().toString());
	}

	@Test
	public void pullingTheListDownReloadsItFromTheTop() throws Exception {
		MainActivity w_main = openList("emily", "pw1003", false, R.id.lv_main);
		View w_ptr = w_main.findViewById(R.id.lv_main);
		// Five touch events step down 60 pixels each from y=20 to y=260 over 200 ms, and the
		// release comes at y=260. This drag is long enough to trigger the refresh.
		long w_time = android.os.SystemClock.uptimeMillis();
		for (int i = 0; i <= 4; i++) {
			w_ptr.dispatchTouchEvent(android.view.MotionEvent.obtain(w_time, w_time + i * 50,
					i == 0 ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_MOVE, 100, 20 + i * 60, 0));
		}
		w_ptr.dispatchTouchEvent(android.view.MotionEvent.obtain(w_time, w_time + 300, android.view.MotionEvent.ACTION_UP, 100, 260, 0));
		// The adapter is emptied at once when the refresh starts, and the rows return only after
		// the reload from the top.
		assertEquals(0, rows(w_main, false).getAdapter().getCount());
		assertTrue(AppDriver.idleUntil(() -> rows(w_main, false).getAdapter().getCount() > 0, 10000));
	}

	@Test
	public void messageFromARowIsPaidForOnceThenSentFree() throws Exception {
		MainActivity w_main = openList("emily", "pw1003", false, R.id.lv_main);
		View w_row = row(rows(w_main, false), "James");

		// With no text entered, sending is refused with a toast and no payment dialog appears.
		w_row.findViewById(R.id.row_btn_msg).performClick();
		MsgInputDialogFragment w_input = dialog(w_main, "MsgInput Dialog");
		w_input.getView().findViewById(R.id.dil_msg_send).performClick();
		assertEquals(w_main.getString(R.string.msg_send_notmsg), ShadowToast.getTextOfLatestToast());
		AppDriver.idle(200);

		w_row.findViewById(R.id.row_btn_msg).performClick();
		w_input = dialog(w_main, "MsgInput Dialog");
		((EditText) w_input.getView().findViewById(R.id.dil_msg_et)).setText("Hi James");
		w_input.getView().findViewById(R.id.dil_msg_send).performClick();
		YorNDialogFragment w_pay = dialog(w_main, "YorN Dialog");
		// The first real message asks to pay 10 hearts. With 100 hearts, for example, the balance
		// must drop to 90.
		assertEquals(String.format(w_main.getString(R.string.message_dlgmsg_send), 10),
				((TextView) w_pay.getView().findViewById(R.id.dil_yorn_txt)).getText().toString());
		int w_hearts = app().getMe().Heart;
		w_pay.getView().findViewById(R.id.dil_yorn_yes).performClick();
		// isMsgHeartTime(1004) turning true marks that the charge for this member has been
		// recorded, and the test waits for it before checking the balance.
		assertTrue(AppDriver.idleUntil(() -> app().getDbManager().isMsgHeartTime(1004), 5000));
		assertEquals(w_hearts - 10, app().getMe().Heart);
		assertEquals("Hi James", app().getDbManager().getMsgUserList(0).get(0).LastMsg);
		AppDriver.idle(200);

		w_row.findViewById(R.id.row_btn_msg).performClick();
		w_input = dialog(w_main, "MsgInput Dialog");
		((EditText) w_input.getView().findViewById(R.id.dil_msg_et)).setText("Again");
		w_input.getView().findViewById(R.id.dil_msg_send).performClick();
		AppDriver.idle(300);
		// The third message is stored without a payment dialog, and the heart balance stays where
		// the first payment left it.
		assertEquals("Again", app().getDbManager().getMsgUserList(0).get(0).LastMsg);
		assertEquals(w_hearts - 10, app().getMe().Heart);
	}

	@Test
	public void videoFromARowCallsWithEnoughHeartsAndTheImageOpens() throws Exception {
		MainActivity w_main = openList("emily", "pw1003", false, R.id.lv_main);
		View w_row = row(rows(w_main, false), "James");
		w_row.findViewById(R.id.row_btn_video).performClick();
		// A member with enough hearts gets VideoConnectActivity started directly, with the tapped
		// row's UserInfo as the "user" extra.
		Intent w_call = AppDriver.nextStarted(w_main, 1000);
		assertEquals(VideoConnectActivity.class.getName(), w_call.getComponent().getClassName());
		assertEquals(1004, ((UserInfo) w_call.getSerializableExtra("user")).UserId);

		w_row.findViewById(R.id.row_img_user).performClick();
		Intent w_image = AppDriver.nextStarted(w_main, 1000);
		assertEquals(ImageViewActivity.class.getName(), w_image.getComponent().getClassName());
		assertEquals("127.0.0.1:18080/uploads/james.png", w_image.getStringExtra("ImageURL"));
	}

	@Test
	public void videoFromAnAiMembersRowOpensTheAiCall() throws Exception {
		MainActivity w_main = openList("junho", "pw1002", false, R.id.lv_main);
		// Selecting the last position makes the list lay out its final rows, so row() can find the
		// member at the end.
		rows(w_main, false).setSelection(rows(w_main, false).getCount() - 1);
		AppDriver.idle(300);
		row(rows(w_main, false), "Sora").findViewById(R.id.row_btn_video).performClick();
		// The AI call is started for a result, so it is read from the for-result queue instead of
		// nextStarted.
		Intent w_call = org.robolectric.Shadows.shadowOf(w_main).getNextStartedActivityForResult().intent;
		assertEquals(VideoAiConnectActivity.class.getName(), w_call.getComponent().getClassName());
	}

	@Test
	public void shortOfHeartsTheCallOffersTheShop() throws Exception {
		MainActivity w_main = openList("james", "pw1004", false, R.id.lv_main);
		row(rows(w_main, false), "Emily").findViewById(R.id.row_btn_video).performClick();
		// Without enough hearts, a toast appears and then a yes/no dialog; answering yes must
		// switch the screen to ShopFragment.
		assertEquals(w_main.getString(R.string.video_no_heart), ShadowToast.getTextOfLatestToast());
		YorNDialogFragment w_shop = dialog(w_main, "YorN Dialog");
		w_shop.getView().findViewById(R.id.dil_yorn_yes).performClick();
		AppDriver.idle(300);
		assertTrue(AppDriver.current(w_main) instanceof ShopFragment);
	}

	@Test
	public void gridTapOpensTheProfileDialogWhoseFriendButtonFollowsTheStore() throws Exception {
		// Opens the grid view, where tapping a cell opens the profile dialog instead of a row of
		// action buttons.
		MainActivity w_main = openList("minji", "pw1001", true, R.id.gv_main);
		View w_cell = row(rows(w_main, true), "Junho");
		w_cell.performClick();
		ProfileDialogFragment w_profile = dialog(w_main, "Profile Dialog");
		assertEquals("Hello from Seoul", ((TextView) w_profile.getView().findViewById(R.id.dil_pro_motto)).getText().toString());
		w_profile.getView().findViewById(R.id.dil_pro_friend).performClick();
		// The friend button writes to the local store: isFriendUser(1002) goes to 1 on the first
		// tap and back to 0 on the second, and reopening the dialog shows the remove label in
		// between.
		assertTrue(AppDriver.idleUntil(() -> app().getDbManager().isFriendUser(1002) == 1, 5000));
		assertEquals(w_main.getString(R.string.friend_add), ShadowToast.getTextOfLatestToast());

		w_cell.performClick();
		w_profile = dialog(w_main, "Profile Dialog");
		assertEquals(w_main.getString(R.string.profile_friend_remove),
				((TextView) w_profile.getView().findViewById(R.id.dil_pro_friend)).getText().toString());
		w_profile.getView().findViewById(R.id.dil_pro_friend).performClick();
		assertTrue(AppDriver.idleUntil(() -> app().getDbManager().isFriendUser(1002) == 0, 5000));

		w_cell.performClick();
		w_profile = dialog(w_main, "Profile Dialog");
		w_profile.getView().findViewById(R.id.dil_pro_tollfree).performClick();
		// A toll-free request to this member ends in the refusal toast, which may arrive after a
		// server round trip, hence the wait.
		assertTrue(AppDriver.idleUntil(() -> w_main.getString(R.string.video_refusal).equals(ShadowToast.getTextOfLatestToast()), 5000));

		row(rows(w_main, true), "Wei").performClick();
		w_profile = dialog(w_main, "Profile Dialog");
		((EditText) w_profile.getView().findViewById(R.id.dil_pro_et_msg)).setText("Nihao");
		w_profile.getView().findViewById(R.id.dil_pro_msg).performClick();
		assertEquals(w_main.getString(R.string.msg_send_ok), ShadowToast.getTextOfLatestToast());
		// A message sent from the dialog is saved at once as the last message of the newest
		// conversation, without a payment step.
		assertEquals("Nihao", app().getDbManager().getMsgUserList(0).get(0).LastMsg);
	}

	@Test
	public void tollFreeCallOpensForAUserWhoTakesThem() throws Exception {
		MainActivity w_main = openList("junho", "pw1002", true, R.id.gv_main);
		row(rows(w_main, true), "Yuki").performClick();
		ProfileDialogFragment w_profile = dialog(w_main, "Profile Dialog");
		w_profile.getView().findViewById(R.id.dil_pro_tollfree).performClick();
		// Unlike the refusal case above, this member accepts, so VideoTollFreeActivity is started
		// within five seconds.
		Intent w_call = AppDriver.nextStarted(w_main, 5000);
		assertEquals(VideoTollFreeActivity.class.getName(), w_call.getComponent().getClassName());
	}
}
