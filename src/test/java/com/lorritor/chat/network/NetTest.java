/*
 * Calls the app's web API client directly through AppDriver.call, against servers started once for
 * the class, and checks the codes, messages and result objects it passes back. The tests cover
 * failure codes and their message names, cursor paging of user lists, message charging, purchase
 * crediting and file upload. failuresCarryTheirCodeAndAStringName also points the static
 * ApplicationSetting.URL at other addresses. It restores the URL in finally blocks because later
 * calls share it.
 */
package com.lorritor.chat.network;

import static com.lorritor.chat.AppDriver.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.lorritor.chat.AppDriver;
import com.lorritor.chat.ApplicationSetting;
import com.lorritor.chat.data.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetTest {

	@BeforeClass
	public static void servers() throws Exception {
		AppDriver.startServers();
	}

	/**
	 * getIdentifier returns 0 when the package has no string resource of that name, so a failure's
	 * msg must name one of the app's own strings.
	 */
	private static void assertNamesAString(AppDriver.Answer p_answer) {
		assertNotEquals(p_answer.msg, 0, app().getResources().getIdentifier(p_answer.msg, "string", ApplicationSetting.DEBUG_MAIN_TAG));
	}

	@Test
	public void failuresCarryTheirCodeAndAStringName() throws Exception {
		// A wrong password must come back with code 1, and signup from an unknown device with code
		// 900; both messages must name app strings.
		AppDriver.Answer w_wrong = AppDriver.call(l -> app().getWeb().login(app(), "0", "minji", "nope", "d", "", "", "1", "", "kr", l));
		assertEquals(1, w_wrong.code);
		assertNamesAString(w_wrong);
		AppDriver.Answer w_noDevice = AppDriver.call(l -> app().getWeb().signup(app(), 0, "unknown-device", "", "", "X", 0, 1990, " ", "",
				"kr", "", 10, "", "", "", "", "", "", 0, l));
		assertEquals(900, w_noDevice.code);
		assertNamesAString(w_noDevice);

		String w_url = ApplicationSetting.URL;
		// With the base URL pointed at a local address where the test expects no server, the
		// client must report code -1, still with a string name.
		ApplicationSetting.URL = "http://127.0.0.1:9";
		try {
			AppDriver.Answer w_none = AppDriver.call(l -> app().getWeb().getMsgHeart(app(), l));
			assertEquals(-1, w_none.code);
			assertNamesAString(w_none);
		} finally {
			ApplicationSetting.URL = w_url;
		}

		// A server's message that names none of the app's strings.
		com.sun.net.httpserver.HttpServer w_other = AppDriver.fakeWebApi("{\"result\": 3, \"msg\": \"Try again later\"}", new java.util.ArrayList<String>());
		ApplicationSetting.URL = "http://127.0.0.1:" + w_other.getAddress().getPort();
		try {
			// The fake reply's code 3 passes through unchanged, while its free-text msg must still
			// arrive as a string name.
			AppDriver.Answer w_unknown = AppDriver.call(l -> app().getWeb().getMsgHeart(app(), l));
			assertEquals(3, w_unknown.code);
			assertNamesAString(w_unknown);
		} finally {
			ApplicationSetting.URL = w_url;
			// stop(0) closes the fake server without waiting for open exchanges.
			w_other.stop(0);
		}
	}

	@Test
	public void listsPageByTheirCursor() throws Exception {
		// Each of the three sortings is paged with a cursor taken from the first page's second
		// user: its Reg_time for sort 0, its UserId for sort 1, and the fixed "2" for sort 2.
		for (int w_sorting = 0; w_sorting < 3; w_sorting++) {
			final int w_sort = w_sorting;
			Net.UserList w_all = (Net.UserList) AppDriver.call(l -> app().getWeb().getUserList(app(), 1001, -1, 0, w_sort, "0", false, "", 1, l)).result;
			UserInfo w_second = w_all.Users.get(1);
			String w_cursor = w_sort == 0 ? w_second.Reg_time : w_sort == 1 ? String.valueOf(w_second.UserId) : "2";
			Net.UserList w_next = (Net.UserList) AppDriver.call(l -> app().getWeb().getUserList(app(), 1001, -1, 0, w_sort, w_cursor, false, "", 1, l)).result;
			// The next page must start at the first page's third user and end with its last, so it
			// equals the first page less two users: with 10 users, its last entry sits at index 7,
			// which is size - 3.
			assertEquals(w_all.Users.get(2).UserId, w_next.Users.get(0).UserId);
			assertEquals(w_all.Users.get(w_all.Users.size() - 1).UserId, w_next.Users.get(w_all.Users.size() - 3).UserId);
		}
		// A text search must return exactly one match.
		Net.UserList w_search = (Net.UserList) AppDriver.call(l -> app().getWeb().getUserList(app(), 1001, -1, 0, 0, "0", false, "jun", 1, l)).result;
		assertEquals(1, w_search.Users.size());
		assertEquals("Junho", w_search.Users.get(0).NickName);
	}

	@Test
	public void messagesAreChargedUntilHeartsRunShort() throws Exception {
		// The price from getMsgHeart must be taken off the user's hearts: with 50 hearts and a
		// price of 10, UserHeart comes back as 40.
		Net.UserHeartResult w_price = (Net.UserHeartResult) AppDriver.call(l -> app().getWeb().getMsgHeart(app(), l)).result;
		Net.HeartCoinResult w_before = (Net.HeartCoinResult) AppDriver.call(l -> app().getWeb().getUserItem(app(), 1003, l)).result;
		Net.UserHeartResult w_after = (Net.UserHeartResult) AppDriver.call(l -> app().getWeb().setMsgHeartTime(app(), 1003, 2, l)).result;
		assertEquals(w_before.Heart - w_price.UserHeart, w_after.UserHeart);

		// A user with too few hearts gets code 2 and the err_heart_short name.
		AppDriver.Answer w_short = AppDriver.call(l -> app().getWeb().setMsgHeartTime(app(), 1004, 2, l));
		assertEquals(2, w_short.code);
		assertEquals("err_heart_short", w_short.msg);
	}

	@Test
	public void purchasesAreCreditedOncePerToken() throws Exception {
		// The nanoTime suffix gives a fresh token on each run, so the first purchase is new to the
		// server.
		String w_token = "token-" + System.nanoTime();
		String w_data = "{\"productId\":\"heart_100\",\"purchaseToken\":\"" + w_token + "\"}";
		int w_hearts = ((Net.HeartCoinResult) AppDriver.call(l -> app().getWeb().getUserItem(app(), 1005, l)).result).Heart;
		Net.BoughtHeartResult w_bought = (Net.BoughtHeartResult) AppDriver.call(l -> app().getWeb().boughtHeartPoint(app(), 1005, w_data, "s", l)).result;
		// heart_100 adds 100 hearts, and sending the same data again must be refused with code 999
		// rather than credited twice.
		assertEquals(w_hearts + 100, w_bought.Heart);
		assertEquals(999, AppDriver.call(l -> app().getWeb().boughtHeartPoint(app(), 1005, w_data, "s", l)).code);

		String w_sub = "{\"productId\":\"vip_gold\",\"purchaseToken\":\"sub-" + System.nanoTime() + "\"}";
		// The subscription product must yield VipLevel 3 and a non-empty VipLevelDate.
		Net.AutoHeartResult w_vip = (Net.AutoHeartResult) AppDriver.call(l -> app().getWeb().buyAutoHeartPoint(app(), 1005, w_sub, "s", l)).result;
		assertEquals(3, w_vip.VipLevel);
		assertTrue(w_vip.VipLevelDate.length() > 0);
	}

	@Test
	public void uploadedFileIsServedBack() throws Exception {
		File w_file = File.createTempFile("face", ".jpg");
		byte[] w_bytes = {9, 8, 7, 6, 5};
		try (FileOutputStream w_out = new FileOutputStream(w_file)) {
			w_out.write(w_bytes);
		}
		// Five known bytes are uploaded from a temp file, then read back from the returned URL and
		// compared.
		Net.UploadFileResult w_upload = (Net.UploadFileResult) AppDriver.call(l -> app().getWeb().uploadFile(app(), 1006, w_file.getPath(), 1, l)).result;
		// Stored under the file's own name.
		assertTrue(w_upload.FileUrl, w_upload.FileUrl.endsWith("_" + w_file.getName()));
		try (InputStream w_in = new URL(w_upload.FileUrl).openStream()) {
			byte[] w_read = new byte[5];
			assertEquals(5, w_in.read(w_read));
			assertArrayEquals(w_bytes, w_read);
		}
	}
}
