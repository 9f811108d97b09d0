/*
 * Launches IntroActivity under Robolectric, against servers started once for the class, and checks
 * where it hands over: LoginActivity, MainActivity with a movefreg extra, or nowhere. The start
 * helper stores credentials first when given an id, grants the requested permissions, and waits
 * for the next started activity. Other tests cover refused accounts, a denied permission, and the
 * Korean-locale counters, including when the server cannot be reached.
 */
package com.lorritor.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorritor.chat.AppDriver;
import com.lorritor.chat.ApplicationSetting;
import com.lorritor.chat.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

	@BeforeClass
	public static void servers() throws Exception {
		AppDriver.startServers();
	}

	/**
	 * A null id skips saving credentials, as on a fresh install. The test fails unless permissions
	 * are granted, an activity starts within 15 seconds and the intro finishes.
	 */
	private Intent start(String p_Id, String p_Pw) throws Exception {
		if (p_Id != null) {
			AppDriver.saveCredentials(p_Id, p_Pw);
		}
		IntroActivity w_intro = AppDriver.launch(IntroActivity.class, null);
		assertTrue(AppDriver.grantRequestedPermissions(w_intro));
		Intent w_next = AppDriver.nextStarted(w_intro, 15000);
		assertTrue(w_intro.isFinishing());
		return w_next;
	}

	@Test
	public void freshInstallHandsOverToLogin() throws Exception {
		Intent w_next = start(null, null);
		assertEquals(LoginActivity.class.getName(), w_next.getComponent().getClassName());
	}

	@Test
	public void savedAccountSignsInAndOpensMain() throws Exception {
		Intent w_next = start("emily", "pw1003");
		assertEquals(MainActivity.class.getName(), w_next.getComponent().getClassName());
		// As the tests below assert, an unfinished profile gets movefreg 1 and an unknown account
		// gets 2.
		assertEquals(0, w_next.getIntExtra("movefreg", 0));
		ApplicationSetting w_app = (ApplicationSetting) RuntimeEnvironment.getApplication();
		assertEquals(1003, w_app.getMe().UserId);
		assertEquals("Emily", w_app.getMe().NickName);
		// The opposite sex is listed first.
		assertEquals(1, w_app.sortSex);
	}

	@Test
	public void unfinishedProfileOpensMainOnProfileEditUntilItIsSaved() throws Exception {
		Intent w_next = start("newbie", "pw1012");
		assertEquals(1, w_next.getIntExtra("movefreg", 0));
		MainActivity w_main = AppDriver.launch(MainActivity.class, w_next);
		Spinner w_callHeart = (Spinner) w_main.findViewById(R.id.proed_spin_callheart);
		// Waits up to ten seconds for the call-heart spinner's adapter before pressing save.
		assertTrue(AppDriver.idleUntil(() -> w_callHeart.getAdapter() != null, 10000));
		w_main.findViewById(R.id.proed_btn_ok).performClick();
		String w_saved = w_main.getString(R.string.profile_edit_chage_ok);
		// The confirming toast shows the save went through, after which signing in again must give
		// movefreg 0.
		assertTrue(AppDriver.idleUntil(() -> w_saved.equals(ShadowToast.getTextOfLatestToast()), 10000));
		Intent w_again = AppDriver.signIn("newbie", "pw1012");
		assertEquals(MainActivity.class.getName(), w_again.getComponent().getClassName());
		assertEquals(0, w_again.getIntExtra("movefreg", 0));
	}

	@Test
	public void unknownAccountOpensSignup() throws Exception {
		// The nanoTime suffix makes an id that is unlikely to exist on the server.
		assertEquals(2, start("nobody-" + System.nanoTime(), "pw").getIntExtra("movefreg", 0));
	}

	@Test
	public void wrongPasswordGoesBackToLogin() throws Exception {
		assertEquals(LoginActivity.class.getName(), start("minji", "wrong").getComponent().getClassName());
	}

	@Test
	public void refusedAccountsAreToldWhyAndTheAppCloses() throws Exception {
		// Each row holds an id, its password, and text that the closing toast must contain.
		String[][] w_cases = {{"blocked", "pw1009", "blocked until"}, {"deleted", "pw1010", "deleted"}, {"disabled", "pw1011", "disabled"}};
		for (String[] w_case : w_cases) {
			AppDriver.saveCredentials(w_case[0], w_case[1]);
			IntroActivity w_intro = AppDriver.launch(IntroActivity.class, null);
			AppDriver.grantRequestedPermissions(w_intro);
			// The intro must finish by itself; the short idle lets the toast appear, and no
			// activity may start afterwards.
			assertTrue(AppDriver.idleUntil(w_intro::isFinishing, 15000));
			AppDriver.idle(200);
			assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(w_case[2]));
			assertNull(AppDriver.nextStarted(w_intro, 500));
		}
	}

	@Test
	public void deniedPermissionKeepsTheAppFromStarting() throws Exception {
		IntroActivity w_intro = AppDriver.launch(IntroActivity.class, null);
		// Request code 1 with result -1, which is PackageManager.PERMISSION_DENIED, for the camera
		// must open the app's details settings; returning from there through onActivityResult must
		// finish the intro.
		w_intro.onRequestPermissionsResult(1, new String[] {"android.permission.CAMERA"}, new int[] {-1});
		Intent w_settings = AppDriver.nextStarted(w_intro, 1000);
		assertNotNull(w_settings);
		assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, w_settings.getAction());
		w_intro.onActivityResult(0, 0, null);
		assertTrue(w_intro.isFinishing());
	}

	@Test
	@Config(qualifiers = "ko-rKR")
	public void koreanDeviceCountsTheCouplesUp() throws Exception {
		IntroActivity w_intro = AppDriver.launch(IntroActivity.class, null);
		TextView w_total = (TextView) w_intro.findViewById(R.id.intro_txt_total);
		// Under the Korean locale, the intro shows the server's counts with grouping commas. No
		// permissions are granted here, and the intro must stay open.
		assertTrue(AppDriver.idleUntil(() -> "583,200".equals(w_total.getText().toString()), 15000));
		assertEquals("1,240", ((TextView) w_intro.findViewById(R.id.intro_txt_yesterday)).getText().toString());
		assertFalse(w_intro.isFinishing());
	}

	@Test
	@Config(qualifiers = "ko-rKR")
	public void koreanDeviceGoesOnWhenTheServerCannotCount() throws Exception {
		String w_url = ApplicationSetting.URL;
		// With the base URL unreachable the counting fails, yet the fresh-install path must still
		// reach LoginActivity; the URL is restored for later tests.
		ApplicationSetting.URL = "http://127.0.0.1:9";
		try {
			assertEquals(LoginActivity.class.getName(), start(null, null).getComponent().getClassName());
		} finally {
			ApplicationSetting.URL = w_url;
		}
	}
}
