package com.lorritor.chat.ui;

import static com.lorritor.chat.AppDriver.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lorritor.chat.AppDriver;
import com.lorritor.chat.R;
import com.lorritor.chat.ui.fragment.RaffleDialogFragment;
import com.lorritor.chat.ui.fragment.YorNDialogFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

	@Test
	public void pointsAndDrawsAreShownAndADrawRefreshesThem() throws Exception {
		RaffleActivity w_raffle = open("minji", "pw1001");
		assertEquals("1/10", text(w_raffle, R.id.raf_cnt));
		assertTrue(text(w_raffle, R.id.raf_point).contains("35,000/10,000"));

		w_raffle.findViewById(R.id.raf_product).performClick();
		AppDriver.idle(200);
		RaffleDialogFragment w_dialog = (RaffleDialogFragment) w_raffle.getSupportFragmentManager().findFragmentByTag("Raffle Dialog");
		assertEquals(w_raffle.getString(R.string.event_raffle_list),
				((TextView) w_dialog.getView().findViewById(R.id.dil_raffle_title)).getText().toString());
		w_dialog.getView().findViewById(R.id.dil_raffle_close).performClick();
		AppDriver.idle(200);

		w_raffle.findViewById(R.id.raf_ok).performClick();
		AppDriver.idle(200);
		w_dialog = (RaffleDialogFragment) w_raffle.getSupportFragmentManager().findFragmentByTag("Raffle Dialog");
		// 35,000 points give three draws, one is used.
		assertEquals("2/10", ((TextView) w_dialog.getView().findViewById(R.id.dil_raffle_txt)).getText().toString());
		((TextView) w_raffle.findViewById(R.id.raf_cnt)).setText("");
		w_dialog.getView().findViewById(R.id.dil_raffle_close).performClick();
		assertTrue(AppDriver.idleUntil(() -> "1/10".equals(text(w_raffle, R.id.raf_cnt)), 10000));
	}

	@Test
	public void tenDrawsUsedOffersTheResetAndItIsCharged() throws Exception {
		RaffleActivity w_raffle = open("wei", "pw1006");
		assertEquals("10/10", text(w_raffle, R.id.raf_cnt));
		int w_hearts = app().getMe().Heart;
		w_raffle.findViewById(R.id.raf_reset).performClick();
		AppDriver.idle(200);
		YorNDialogFragment w_dialog = (YorNDialogFragment) w_raffle.getSupportFragmentManager().findFragmentByTag("YorN Dialog");
		assertEquals(w_raffle.getString(R.string.event_raffle_reset_warning_m),
				((TextView) w_dialog.getView().findViewById(R.id.dil_yorn_txt)).getText().toString());
		w_dialog.getView().findViewById(R.id.dil_yorn_yes).performClick();
		assertTrue(AppDriver.idleUntil(() -> "0/10".equals(text(w_raffle, R.id.raf_cnt)), 10000));
		assertEquals(w_hearts - 100, ((com.lorritor.chat.network.Net.HeartCoinResult) AppDriver
				.call(l -> app().getWeb().getUserItem(app(), 1006, l)).result).Heart);
	}
}
