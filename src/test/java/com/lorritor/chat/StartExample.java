package com.lorritor.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.widget.EditText;

import com.lorritor.chat.ui.IntroActivity;
import com.lorritor.chat.ui.LoginActivity;

import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, as a user of this machine sees it: launches IntroActivity, allows its permissions,
 * signs in on the login screen with a demo account of the web API replacement, and follows each
 * screen the app opens, printing its text and saving a PNG under target/screens; it runs each
 * service the app starts, as Android would.
 * Run: mvn test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	private static final int MAX_SCREENS = 8;

	@Test
	public void start() throws Exception {
		AppDriver.startServers();
		Deque<Intent> w_queue = new ArrayDeque<Intent>();
		w_queue.add(new Intent().setClassName("com.lorritor.chat", IntroActivity.class.getName()));
		for (int w_count = 1; !w_queue.isEmpty() && w_count <= MAX_SCREENS; w_count++) {
			Intent w_intent = w_queue.poll();
			@SuppressWarnings("unchecked")
			Class<? extends Activity> w_class = (Class<? extends Activity>) Class.forName(w_intent.getComponent().getClassName());
			Activity w_activity = AppDriver.launch(w_class, w_intent);
			AppDriver.grantRequestedPermissions(w_activity);
			AppDriver.idle(1500);
			String w_name = w_count + "-" + w_class.getSimpleName();
			System.out.println("== " + w_name + " ==\n" + AppDriver.visibleText(w_activity.getWindow().getDecorView()));
			System.out.println("saved " + AppDriver.screenshot(w_activity.getWindow().getDecorView(), w_name));
			if (w_activity instanceof LoginActivity) {
				((EditText) w_activity.findViewById(R.id.login_et_id)).setText("minji");
				((EditText) w_activity.findViewById(R.id.login_et_pw)).setText("pw1001");
				w_activity.findViewById(R.id.login_btn_ok).performClick();
			}
			Intent w_next;
			while ((w_next = AppDriver.nextStarted(w_activity, 8000)) != null) {
				if (w_next.getComponent() != null) {
					w_queue.add(w_next);
				}
			}
			// Android runs each service the app starts; Robolectric only records it.
			while ((w_next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				if (w_next.getComponent() == null) {
					continue;
				}
				@SuppressWarnings("unchecked")
				Class<? extends Service> w_service = (Class<? extends Service>) Class.forName(w_next.getComponent().getClassName());
				Robolectric.buildService(w_service, w_next).create().startCommand(0, 1);
				System.out.println("ran service " + w_service.getSimpleName());
				if (AppDriver.idleUntil(() -> AppDriver.app().getXmppEndPoint().isConnected(), 5000)) {
					System.out.println("XMPP: signed in as " + AppDriver.app().getMe().UserId + "@localhost");
				}
			}
		}
	}
}
