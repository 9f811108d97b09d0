/*
 * Checks that menu buttons and popup links start WebViewActivity with the right URL, and that its
 * WebView loads that URL. The checks read only the URL the shadow WebView records. page therefore
 * fetches the same URL directly over HTTP so its body can be checked. shown launches the activity
 * and returns the last URL loaded by the first child of its content frame.
 */
package com.lorritor.chat.ui;

import static com.lorritor.chat.AppDriver.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.lorritor.chat.AppDriver;
import com.lorritor.chat.ApplicationSetting;
import com.lorritor.chat.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	@BeforeClass
	public static void servers() throws Exception {
		AppDriver.startServers();
	}

	private static String page(String p_url) throws Exception {
		try (InputStream w_in = new URL(p_url).openStream(); Scanner w_scanner = new Scanner(w_in, "utf-8")) {
			// The \A delimiter matches only at the start of input, so next returns the whole body;
			// an empty body makes next throw NoSuchElementException.
			return w_scanner.useDelimiter("\\A").next();
		}
	}

	private static String shown(Intent p_intent) {
		WebViewActivity w_web = AppDriver.launch(WebViewActivity.class, p_intent);
		// Assumes the WebView is the first child of the content frame.
		return shadowOf((WebView) ((android.view.ViewGroup) w_web.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
	}

	@Test
	public void heartHistoryAndQnaOpenTheirPages() throws Exception {
		MainActivity w_main = (MainActivity) AppDriver.startSignedIn("yuki", "pw1005");
		// Hearts are changed on the server first, so the history page holds the "-10 message"
		// entry checked below.
		AppDriver.call(l -> app().getWeb().setMsgHeartTime(app(), 1005, 2, l));

		w_main.findViewById(R.id.menu_btn_history).performClick();
		Intent w_history = AppDriver.nextStarted(w_main, 1000);
		assertEquals(ApplicationSetting.URL + "/usehistory/heartlist/1005", w_history.getStringExtra("URL"));
		assertEquals(w_history.getStringExtra("URL"), shown(w_history));
		assertTrue(page(w_history.getStringExtra("URL")).contains("-10 message"));

		w_main.findViewById(R.id.menu_btn_qna).performClick();
		Intent w_qna = AppDriver.nextStarted(w_main, 1000);
		assertEquals(w_qna.getStringExtra("URL"), shown(w_qna));
		assertTrue(page(w_qna.getStringExtra("URL")).contains("How do I get hearts?"));
	}

	@Test
	public void popupsPlainLinkOpensTheWebView() throws Exception {
		// A plain URL link, unlike the javascript links used in other tests, is expected to lead
		// to WebViewActivity. The empty imgsrc and the num of 1 fill out the popup's other extras.
		Intent w_intent = new Intent().putExtra("link", ApplicationSetting.URL + "/qna/get_qna_list/0/qna_ui/l/0").putExtra("imgsrc", "")
				.putExtra("num", 1);
		PopupActivity w_popup = AppDriver.launch(PopupActivity.class, w_intent);
		w_popup.findViewById(R.id.dil_ad_imgad2).performClick();
		// Clicking the image finishes the popup and starts the web view with the link unchanged.
		assertTrue(w_popup.isFinishing());
		Intent w_web = AppDriver.nextStarted(w_popup, 1000);
		assertEquals(WebViewActivity.class.getName(), w_web.getComponent().getClassName());
		assertEquals(w_intent.getStringExtra("link"), shown(w_web));
	}
}
