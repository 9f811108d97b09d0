/*
 * Opens RaffleActivity either from a popup link or directly, then checks the draw counter, the
 * points line, the prize dialog and the paid reset against the server. open waits until the
 * counter text is filled, so checks see server data. dialogText closes each raffle dialog after
 * reading it, so the next click can show a new one.
 */
package com.lorritor.chat.ui;

import static com.lorritor.chat.AppDriver.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.lorritor.chat.AppDriver;
import com.lorritor.chat.R;
import com.lorritor.chat.network.Net;
import com.lorritor.chat.ui.fragment.RaffleDialogFragment;
import com.lorritor.chat.ui.fragment.YorNDialogFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RaffleActivityTest {

	@BeforeClass
	public static void servers() throws Exception {
		AppDriver.startServers();
	}

	private static RaffleActivity open(String p_Id, String p_Pw) throws Exception {
		AppDriver.signIn(p_Id, p_Pw);
		RaffleActivity w_raffle = AppDriver.launch(RaffleActivity.class, null);
		TextView w_count = (TextView) w_raffle.findViewById(R.id.raf_cnt);
		assertTrue(AppDriver.idleUntil(() -> w_count.getText().length() > 0, 10000));
		return w_raffle;
	}

	private static String text(RaffleActivity p_raffle, int p_id) {
		return ((TextView) p_raffle.findViewById(p_id)).getText().toString();
	}

	/** The replacement's prize list. */
	private static final String PRIZES = "10 hearts\n50 hearts\n100 coins\nA coffee coupon\nA movie ticket";

	/**
	 * The idle comes first because the dialog is added only after the click that precedes this
	 * call.
	 */
	private static String dialogText(RaffleActivity p_raffle) throws Exception {
		AppDriver.idle(300);
		RaffleDialogFragment w_dialog = (RaffleDialogFragment) p_raffle.getSupportFragmentManager().findFragmentByTag("Raffle Dialog");
		String w_text = ((TextView) w_dialog.getView().findViewById(R.id.dil_raffle_txt)).getText().toString();
		w_dialog.getView().findViewById(R.id.dil_raffle_close).performClick();
		AppDriver.idle(100);
		return w_text;
	}

	@Test
	public void aPopupsRaffleLinkOpensTheRaffleWhereEachDrawShowsAPrize() throws Exception {
		Intent w_intent = AppDriver.signIn("minji", "pw1001");
		MainActivity w_main = AppDriver.launch(MainActivity.class, w_intent);
		Intent w_popup = AppDriver.nextStarted(w_main, 5000);
		assertEquals("javascript:window.Android.EventShop();", w_popup.getStringExtra("link"));
		PopupActivity w_ad = AppDriver.launch(PopupActivity.class, w_popup);
		w_ad.findViewById(R.id.dil_ad_imgad2).performClick();
		Intent w_next = AppDriver.nextStarted(w_ad, 1000);
		assertEquals(RaffleActivity.class.getName(), w_next.getComponent().getClassName());
		RaffleActivity w_raffle = AppDriver.launch(RaffleActivity.class, w_next);
		assertTrue(AppDriver.idleUntil(() -> text(w_raffle, R.id.raf_cnt).length() > 0, 10000));
		// Account 1001 starts with one of ten draws used and 35,000 points against a step of
		// 10,000.
		assertEquals("1/10", text(w_raffle, R.id.raf_cnt));
		assertEquals("Points : 35,000/10,000", text(w_raffle, R.id.raf_point));

		w_raffle.findViewById(R.id.raf_product).performClick();
		assertEquals(PRIZES, dialogText(w_raffle));

		// 35,000 points give three draws, one is used: two are left.
		for (int w_used = 2; w_used <= 3; w_used++) {
			w_raffle.findViewById(R.id.raf_ok).performClick();
			String w_prize = dialogText(w_raffle);
			// A drawn prize must appear in PRIZES. The "/" check rejects counter-style text such
			// as "2/10" in place of a prize.
			assertTrue(w_prize, PRIZES.contains(w_prize) && !w_prize.contains("/"));
			String w_count = w_used + "/10";
			// The counter moves one step per draw: "2/10" on the first pass, then "3/10".
			assertTrue(AppDriver.idleUntil(() -> w_count.equals(text(w_raffle, R.id.raf_cnt)), 10000));
		}
		// The server agrees at 3. Integer division of 35,000 by 10,000 allows 3 draws, all now
		// used, so one more click only shows the no-points toast.
		assertEquals(3, ((Net.RafflePoint) AppDriver.call(l -> app().getWeb().getRafflePoint(app(), 1001, l)).result).cnt);
		w_raffle.findViewById(R.id.raf_ok).performClick();
		assertEquals(w_raffle.getString(R.string.event_raffle_no_point), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tenDrawsUsedOffersTheResetAndItIsCharged() throws Exception {
		RaffleActivity w_raffle = open("wei", "pw1006");
		// Account 1006 has used all ten draws, which is the state in which the reset is offered.
		assertEquals("10/10", text(w_raffle, R.id.raf_cnt));
		int w_hearts = app().getMe().Heart;
		w_raffle.findViewById(R.id.raf_reset).performClick();
		AppDriver.idle(200);
		YorNDialogFragment w_dialog = (YorNDialogFragment) w_raffle.getSupportFragmentManager().findFragmentByTag("YorN Dialog");
		assertEquals(w_raffle.getString(R.string.event_raffle_reset_warning_m),
				((TextView) w_dialog.getView().findViewById(R.id.dil_yorn_txt)).getText().toString());
		w_dialog.getView().findViewById(R.id.dil_yorn_yes).performClick();
		// Answering yes clears the counter to "0/10".
		assertTrue(AppDriver.idleUntil(() -> "0/10".equals(text(w_raffle, R.id.raf_cnt)), 10000));
		// The reset costs 100 hearts on the server, measured against the cached count taken
		// before: 300 must become 200.
		assertEquals(w_hearts - 100, ((com.lorritor.chat.network.Net.HeartCoinResult) AppDriver
				.call(l -> app().getWeb().getUserItem(app(), 1006, l)).result).Heart);
	}
}
