/*
 * Robolectric tests of the ranking list. They run against servers that AppDriver starts once for
 * the class. Both tests sign in as wei through ChatFragmentTest's helpers and read the list's
 * adapter directly. The first checks the first page's order, the page that loads when the list is
 * scrolled to its last row, and the order after the period spinner moves to its second entry. The
 * second places a video call to the AI member Sora and checks that ending the call empties the
 * list and fills it again.
 */
package com.lorritor.chat.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.Spinner;

import com.lorritor.chat.AppDriver;
import com.lorritor.chat.R;
import com.lorritor.chat.data.UserInfo;
import com.lorritor.chat.ui.MainActivity;
import com.lorritor.chat.ui.VideoAiConnectActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RankFragmentTest {

	/**
	 * Runs once for the whole class, so both tests share the same running servers.
	 */
	@BeforeClass
	public static void servers() throws Exception {
		AppDriver.startServers();
	}

	/**
	 * Joins the NickName of the first p_count items with single spaces, so Emily then Yuki gives
	 * "Emily Yuki". Every item must be a UserInfo, and p_count must not exceed the adapter's
	 * count.
	 */
	private static String names(ListAdapter p_adapter, int p_count) {
		StringBuilder w_names = new StringBuilder();
		for (int i = 0; i < p_count; i++) {
			w_names.append(((UserInfo) p_adapter.getItem(i)).NickName).append(' ');
		}
		// trim drops the space appended after the last name.
		return w_names.toString().trim();
	}

	@Test
	public void rankingFollowsThePeriodsScore() throws Exception {
		MainActivity w_main = ChatFragmentTest.openList("wei", "pw1006", false, R.id.spinner_day);
		// The adapter is fetched once and kept, and the later waits poll this same object, so
		// paging and the period change must refill it rather than replace it.
		ListAdapter w_adapter = ChatFragmentTest.rows(w_main, false).getAdapter();
		// A man sees the women's weekly ranking first.
		assertEquals("Emily Yuki Minji Maria", names(w_adapter, 4));
		ChatFragmentTest.row(ChatFragmentTest.rows(w_main, false), "1. Emily");
		// Scrolled to its end, the next page follows the first.
		ChatFragmentTest.rows(w_main, false).setSelection(w_adapter.getCount() - 1);
		// Selecting the last row (index 3 of 4) counts as reaching the end. The wait allows up to
		// 10 seconds for two more members to arrive, making 6.
		assertTrue(AppDriver.idleUntil(() -> w_adapter.getCount() == 6, 10000));
		assertEquals("Emily Yuki Minji Maria Linh Sora", names(w_adapter, 6));

		((Spinner) w_main.findViewById(R.id.spinner_day)).setSelection(1);
		// Just after the spinner moves, the rows may be empty or still the old ones, so the wait
		// polls until at least two rows exist and the first two are Yuki then Minji.
		assertTrue(AppDriver.idleUntil(() -> w_adapter.getCount() >= 2 && names(w_adapter, 2).equals("Yuki Minji"), 10000));
	}

	@Test
	public void callToAnAiMemberReloadsTheRankingWhenItEnds() throws Exception {
		MainActivity w_main = ChatFragmentTest.openList("wei", "pw1006", false, R.id.spinner_day);
		ListAdapter w_adapter = ChatFragmentTest.rows(w_main, false).getAdapter();
		// The first scroll to the end loads the second page, which holds Sora. The short idles let
		// the new rows settle before the list is scrolled to its end again.
		ChatFragmentTest.rows(w_main, false).setSelection(w_adapter.getCount() - 1);
		AppDriver.idleUntil(() -> w_adapter.getCount() == 6, 10000);
		AppDriver.idle(300);
		ChatFragmentTest.rows(w_main, false).setSelection(w_adapter.getCount() - 1);
		AppDriver.idle(300);
		// The video button in Sora's row starts the call screen for a result, and Robolectric
		// records that start instead of running it.
		ChatFragmentTest.row(ChatFragmentTest.rows(w_main, false), "Sora").findViewById(R.id.row_btn_video).performClick();
		Intent w_call = shadowOf(w_main).getNextStartedActivityForResult().intent;
		assertEquals(VideoAiConnectActivity.class.getName(), w_call.getComponent().getClassName());

		// The recorded intent is launched by hand, so the call screen gets the same extras the
		// list sent.
		VideoAiConnectActivity w_screen = AppDriver.launch(VideoAiConnectActivity.class, w_call);
		AppDriver.idle(200);
		w_screen.findViewById(R.id.call_btn_disconnect).performClick();
		assertTrue(w_screen.isFinishing());
		// Hanging up finishes the call screen with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(w_screen).getResultCode());
		// Robolectric does not return a result to the caller by itself, so it is handed back here.
		// This is what makes the list reload.
		shadowOf(w_main).receiveResult(w_call, shadowOf(w_screen).getResultCode(), shadowOf(w_screen).getResultIntent());
		// The list is emptied at once, inside the result callback, before fresh rows arrive
		// asynchronously within the 10-second wait below.
		assertEquals(0, w_adapter.getCount());
		assertTrue(AppDriver.idleUntil(() -> w_adapter.getCount() > 0, 10000));
	}
}
