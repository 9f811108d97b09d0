/*
 * Drives the card-swiping screen of MainActivity under Robolectric, against servers that AppDriver
 * starts once for the class. Each test signs in a demo account and opens the card panel with
 * openCards. It reads the topmost card with top and name, and touch feeds synthetic drags into the
 * panel. The tests check that a slow short drag springs back and a fast drag throws a card out.
 * They also check that emptying a batch or pressing the rematch button swaps in a fresh
 * CardFragment, and that the card's buttons and a tap open the expected dialog or profile.
 */
package com.lorritor.chat.card;

import static com.lorritor.chat.AppDriver.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lorritor.chat.AppDriver;
import com.lorritor.chat.R;
import com.lorritor.chat.ui.MainActivity;
import com.lorritor.chat.ui.fragment.MsgInputDialogFragment;
import com.lorritor.chat.ui.fragment.ProfileFragment;
import com.lorritor.chat.ui.fragment.YorNDialogFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardFragmentTest {

	/**
	 * Runs once before any test, so the sign-ins and card loads below have servers to reach.
	 */
	@BeforeClass
	public static void servers() throws Exception {
		AppDriver.startServers();
	}

	/**
	 * Switches MainActivity to the card fragment, then waits up to ten seconds for the panel to
	 * hold at least one card, failing the test otherwise; the short idles let the fragment change
	 * and then the card layout settle before the panel is used.
	 */
	private static CardSlidePanel openCards(MainActivity p_main) throws Exception {
		p_main.FragCard();
		AppDriver.idle(300);
		CardSlidePanel w_panel = (CardSlidePanel) AppDriver.current(p_main).getView().findViewById(R.id.image_slide_panel);
		assertTrue(AppDriver.idleUntil(() -> w_panel.getChildCount() > 0, 10000));
		AppDriver.idle(300);
		return w_panel;
	}

	/**
	 * The last child is the topmost card, since a ViewGroup draws later children over earlier
	 * ones.
	 */
	private static CardItemView top(CardSlidePanel p_panel) {
		return (CardItemView) p_panel.getChildAt(p_panel.getChildCount() - 1);
	}

	private static String name(CardItemView p_card) {
		return ((TextView) p_card.findViewById(R.id.card_user_name)).getText().toString();
	}

	/** A drag from p_fromX to p_toX taking p_millis. */
	private static void touch(View p_view, float p_fromX, float p_toX, float p_y, int p_millis) throws Exception {
		// All events share one down time, and the five moves are spaced evenly in place and time:
		// a drag from 100 to 140 over 2000 ms sends moves at 108, 116, 124, 132 and 140, 400 ms
		// apart, then the up at 140.
		long w_down = SystemClock.uptimeMillis();
		p_view.dispatchTouchEvent(MotionEvent.obtain(w_down, w_down, MotionEvent.ACTION_DOWN, p_fromX, p_y, 0));
		for (int i = 1; i <= 5; i++) {
			float w_x = p_fromX + (p_toX - p_fromX) * i / 5;
			p_view.dispatchTouchEvent(MotionEvent.obtain(w_down, w_down + i * p_millis / 5, MotionEvent.ACTION_MOVE, w_x, p_y, 0));
		}
		p_view.dispatchTouchEvent(MotionEvent.obtain(w_down, w_down + p_millis, MotionEvent.ACTION_UP, p_toX, p_y, 0));
		// Gives the spring-back or fly-out animation time to finish before the caller inspects the
		// panel.
		AppDriver.idle(800);
	}

	@Test
	public void cardsFlyOutOneByOneAndTheLastReloadsTheBatch() throws Exception {
		MainActivity w_main = (MainActivity) AppDriver.startSignedIn("minji", "pw1001");
		CardSlidePanel w_panel = openCards(w_main);
		Fragment w_cards = AppDriver.current(w_main);
		String w_first = name(top(w_panel));
		assertTrue(w_first.length() > 0);

		// Every drag runs along the panel's vertical middle.
		float w_y = w_panel.getHeight() / 2f;
		// A short drag springs back.
		touch(w_panel, w_panel.getWidth() / 2f, w_panel.getWidth() / 2f + 40, w_y, 2000);
		// The same card on top, with its left edge back at the panel's left padding, shows the
		// card returned to rest.
		assertEquals(w_first, name(top(w_panel)));
		assertEquals(w_panel.getPaddingLeft(), top(w_panel).getLeft());

		// A fast 100 ms drag past the right edge throws the top card out, so a different card must
		// now be on top.
		touch(w_panel, w_panel.getWidth() / 2f, w_panel.getWidth() * 1.2f, w_y, 100);
		String w_second = name(top(w_panel));
		assertTrue(!w_first.equals(w_second));
		// Left throws repeat until the fragment is replaced, capped at 20 so the test ends even if
		// it never is.
		for (int i = 0; i < 20 && AppDriver.current(w_main) == w_cards; i++) {
			touch(w_panel, w_panel.getWidth() / 2f, -w_panel.getWidth() * 0.2f, w_y, 100);
		}
		// A new CardFragment instance, not the old one, means the emptied batch was reloaded.
		assertNotSame(w_cards, AppDriver.current(w_main));
		assertTrue(AppDriver.current(w_main) instanceof CardFragment);
	}

	@Test
	public void tapOpensTheProfileAndTheCardsButtonsWork() throws Exception {
		MainActivity w_main = (MainActivity) AppDriver.startSignedIn("wei", "pw1006");
		CardSlidePanel w_panel = openCards(w_main);
		CardItemView w_top = top(w_panel);
		// The user id is read before any click, so the checks below refer to this card's user.
		int w_userId = w_top.itemDatas.userId;

		w_top.findViewById(R.id.card_user_friend_btn).performClick();
		AppDriver.idle(200);
		// Adding a friend from a card is paid for like a message, at the message's price.
		YorNDialogFragment w_pay = (YorNDialogFragment) w_main.getSupportFragmentManager().findFragmentByTag("YorN Dialog");
		// The dialog text must be the send-message string formatted with a price of 10.
		assertEquals(String.format(w_main.getString(R.string.message_dlgmsg_send), 10),
				((TextView) w_pay.getView().findViewById(R.id.dil_yorn_txt)).getText().toString());
		w_pay.getView().findViewById(R.id.dil_yorn_yes).performClick();
		// After confirming, the friend must appear in the local database within five seconds, with
		// a message heart time recorded and card_user_friend_del_btn shown.
		assertTrue(AppDriver.idleUntil(() -> app().getDbManager().isFriendUser(w_userId) == 1, 5000));
		assertTrue(app().getDbManager().isMsgHeartTime(w_userId));
		assertEquals(View.VISIBLE, w_top.findViewById(R.id.card_user_friend_del_btn).getVisibility());
		AppDriver.idle(200);

		w_top.findViewById(R.id.card_user_msg_btn).performClick();
		AppDriver.idle(200);
		assertTrue(w_main.getSupportFragmentManager().findFragmentByTag("MsgInput Dialog") instanceof MsgInputDialogFragment);
		((MsgInputDialogFragment) w_main.getSupportFragmentManager().findFragmentByTag("MsgInput Dialog")).dismiss();
		AppDriver.idle(200);

		// A drag whose start and end x are equal acts as a tap on the top card.
		touch(w_panel, w_panel.getWidth() / 2f, w_panel.getWidth() / 2f, w_panel.getHeight() / 2f, 100);
		assertTrue(String.valueOf(AppDriver.current(w_main)), AppDriver.current(w_main) instanceof ProfileFragment);
	}

	@Test
	public void aVipMemberAddsAFriendFromACardWithoutPaying() throws Exception {
		MainActivity w_main = (MainActivity) AppDriver.startSignedIn("minji", "pw1001");
		CardItemView w_top = top(openCards(w_main));
		// Hearts are read before the click; unchanged hearts and no YorN dialog afterwards show
		// that nothing was charged.
		int w_hearts = app().getMe().Heart;
		w_top.findViewById(R.id.card_user_friend_btn).performClick();
		assertTrue(AppDriver.idleUntil(() -> app().getDbManager().isFriendUser(w_top.itemDatas.userId) == 1, 5000));
		assertEquals(null, w_main.getSupportFragmentManager().findFragmentByTag("YorN Dialog"));
		assertEquals(w_hearts, app().getMe().Heart);
	}

	@Test
	public void rematchButtonLoadsANewBatch() throws Exception {
		MainActivity w_main = (MainActivity) AppDriver.startSignedIn("maria", "pw1007");
		CardSlidePanel w_panel = openCards(w_main);
		Fragment w_cards = AppDriver.current(w_main);
		// This button must replace the cards fragment with another CardFragment.
		w_cards.getView().findViewById(R.id.proed_ll_male_btn).performClick();
		AppDriver.idle(300);
		assertNotSame(w_cards, AppDriver.current(w_main));
		assertTrue(AppDriver.current(w_main) instanceof CardFragment);
	}
}
