/*
 * Exercises LoginActivity's OK button under Robolectric, against servers started once for the
 * class. A missing field is refused with a toast and the screen stays open. A full entry is saved
 * to the UserInfo preferences and handed to IntroActivity, which signs in and opens MainActivity.
 */
package com.lorritor.chat.ui;

import static com.lorritor.chat.AppDriver.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.lorritor.chat.AppDriver;
import com.lorritor.chat.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@BeforeClass
	public static void servers() throws Exception {
		AppDriver.startServers();
	}

	@Test
	public void emptyFieldsAreRefused() throws Exception {
		// Only the id is filled, which leaves the password empty.
		LoginActivity w_login = AppDriver.launch(LoginActivity.class, null);
		((EditText) w_login.findViewById(R.id.login_et_id)).setText("minji");
		w_login.findViewById(R.id.login_btn_ok).performClick();
		assertEquals(w_login.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(w_login.isFinishing());
		// No activity may start within 100 ms.
		assertNull(AppDriver.nextStarted(w_login, 100));
	}

	@Test
	public void enteredAccountIsStoredAndSignedInByIntro() throws Exception {
		LoginActivity w_login = AppDriver.launch(LoginActivity.class, null);
		((EditText) w_login.findViewById(R.id.login_et_id)).setText("maria");
		((EditText) w_login.findViewById(R.id.login_et_pw)).setText("pw1007");
		w_login.findViewById(R.id.login_btn_ok).performClick();
		// The button finishes the login screen and stores Signup "0" with the entered id and
		// password.
		assertTrue(w_login.isFinishing());
		SharedPreferences w_sp = app().getSharedPreferences("UserInfo", 0);
		assertEquals("0", w_sp.getString("Signup", ""));
		assertEquals("maria", w_sp.getString("Id", ""));
		assertEquals("pw1007", w_sp.getString("Pw", ""));

		Intent w_intro = AppDriver.nextStarted(w_login, 1000);
		assertEquals(IntroActivity.class.getName(), w_intro.getComponent().getClassName());
		// IntroActivity then signs in the stored account by itself and must open MainActivity as
		// the expected user.
		IntroActivity w_start = AppDriver.launch(IntroActivity.class, w_intro);
		AppDriver.grantRequestedPermissions(w_start);
		Intent w_main = AppDriver.nextStarted(w_start, 15000);
		assertEquals(MainActivity.class.getName(), w_main.getComponent().getClassName());
		assertEquals(1007, app().getMe().UserId);
	}
}
