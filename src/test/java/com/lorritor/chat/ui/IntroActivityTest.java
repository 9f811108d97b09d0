package com.lorritor.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lorritor.chat.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

	@BeforeClass
	public static void servers() throws Exception {
		AppDriver.startServers();
	}

	@Test
	public void freshInstallHandsOverToLogin() throws Exception {
		IntroActivity w_intro = AppDriver.launch(IntroActivity.class, null);
		assertTrue(AppDriver.grantRequestedPermissions(w_intro));
		Intent w_next = AppDriver.nextStarted(w_intro, 15000);
		assertNotNull(w_next);
		assertEquals(LoginActivity.class.getName(), w_next.getComponent().getClassName());
		assertTrue(w_intro.isFinishing());
	}
}
