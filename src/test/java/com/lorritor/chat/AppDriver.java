package com.lorritor.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorritor.chat.network.Net;
import com.lorritor.chat.ui.IntroActivity;
import com.lorritor.chat.ui.MainActivity;
import com.lorritor.chat.ui.PopupActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Drives the app under Robolectric as its host and user do: starts the two servers when their
 * ports are closed, runs the main looper along with the background threads, grants permissions
 * and follows started activities.
 */
public final class AppDriver {

	public static final int WEB_PORT = 18080;
	public static final int XMPP_PORT = 5222;

	private AppDriver() {
	}

	public static synchronized void startServers() throws Exception {
		startIfClosed(WEB_PORT, "python3", "stubs/server/server.py");
		startIfClosed(XMPP_PORT, "prosody", "--config", "stubs/xmpp/prosody.cfg.lua", "-F");
	}

	private static void startIfClosed(int p_port, String... p_command) throws Exception {
		if (isOpen(p_port)) {
			return;
		}
		new File(System.getProperty("java.io.tmpdir"), "lorritor-prosody-data").mkdirs();
		final Process w_process = new ProcessBuilder(p_command).redirectErrorStream(true)
				.redirectOutput(new File("target", "server-" + p_port + ".log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(w_process::destroy));
		for (int i = 0; i < 100 && !isOpen(p_port); i++) {
			Thread.sleep(100);
		}
		if (!isOpen(p_port)) {
			throw new IllegalStateException("server on port " + p_port + " did not start: " + String.join(" ", p_command));
		}
	}

	private static boolean isOpen(int p_port) {
		try (Socket w_socket = new Socket("127.0.0.1", p_port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Runs the main looper (its clock 50 ms a step) until the condition holds or time runs out. */
	public static boolean idleUntil(Callable<Boolean> p_condition, long p_millis) throws Exception {
		long w_end = System.currentTimeMillis() + p_millis;
		while (System.currentTimeMillis() < w_end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (p_condition.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	public static void idle(long p_millis) throws Exception {
		idleUntil(() -> false, p_millis);
	}

	public static <T extends Activity> T launch(Class<T> p_class, Intent p_intent) {
		Intent w_intent = p_intent != null ? p_intent : new Intent();
		w_intent.setClass(RuntimeEnvironment.getApplication(), p_class);
		ActivityController<T> w_controller = Robolectric.buildActivity(p_class, w_intent);
		return w_controller.setup().get();
	}

	/** Taps "allow" on the permission request that the activity made, if any. */
	public static boolean grantRequestedPermissions(Activity p_activity) {
		ShadowActivity.PermissionsRequest w_request = shadowOf(p_activity).getLastRequestedPermission();
		if (w_request == null) {
			return false;
		}
		Application w_app = RuntimeEnvironment.getApplication();
		shadowOf(w_app).grantPermissions(w_request.requestedPermissions);
		int[] w_results = new int[w_request.requestedPermissions.length];
		java.util.Arrays.fill(w_results, PackageManager.PERMISSION_GRANTED);
		p_activity.onRequestPermissionsResult(w_request.requestCode, w_request.requestedPermissions, w_results);
		return true;
	}

	/** Waits for the next activity that p_activity starts. */
	public static Intent nextStarted(Activity p_activity, long p_millis) throws Exception {
		final Intent[] w_next = new Intent[1];
		idleUntil(() -> {
			w_next[0] = shadowOf(p_activity).getNextStartedActivity();
			// Robolectric records a permission request as a started activity.
			if (w_next[0] != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(w_next[0].getAction())) {
				w_next[0] = shadowOf(p_activity).getNextStartedActivity();
			}
			return w_next[0] != null;
		}, p_millis);
		return w_next[0];
	}

	public static String visibleText(View p_view) {
		StringBuilder w_text = new StringBuilder();
		collectText(p_view, w_text);
		return w_text.toString().trim();
	}

	private static void collectText(View p_view, StringBuilder p_text) {
		if (p_view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (p_view instanceof TextView && ((TextView) p_view).getText().length() > 0) {
			p_text.append(((TextView) p_view).getText()).append('\n');
		}
		if (p_view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) p_view).getChildCount(); i++) {
				collectText(((ViewGroup) p_view).getChildAt(i), p_text);
			}
		}
	}

	public static File screenshot(View p_root, String p_name) throws Exception {
		Bitmap w_bitmap = Bitmap.createBitmap(Math.max(1, p_root.getWidth()), Math.max(1, p_root.getHeight()), Bitmap.Config.ARGB_8888);
		p_root.draw(new Canvas(w_bitmap));
		File w_file = new File("target/screens", p_name + ".png");
		w_file.getParentFile().mkdirs();
		try (FileOutputStream w_out = new FileOutputStream(w_file)) {
			w_bitmap.compress(Bitmap.CompressFormat.PNG, 100, w_out);
		}
		return w_file;
	}

	/** An answer of the web API: the result, or the failure's code and message. */
	public static final class Answer {
		public Net.ResponseResult result;
		public int code;
		public String msg;
		volatile boolean done;
	}

	/** Makes one web API call as the app does and waits for its answer. */
	public static Answer call(Consumer<Net.OnResponseListener> p_call) throws Exception {
		final Answer w_answer = new Answer();
		p_call.accept(new Net.OnResponseListener() {
			@Override
			public void onSuccess(Net.ResponseResult p_result) {
				w_answer.result = p_result;
				w_answer.done = true;
			}

			@Override
			public void onFailure(int p_ErrCode, String p_strErrorMsg) {
				w_answer.code = p_ErrCode;
				w_answer.msg = p_strErrorMsg;
				w_answer.done = true;
			}
		});
		if (!idleUntil(() -> w_answer.done, 15000)) {
			throw new AssertionError("no answer from the web API");
		}
		return w_answer;
	}

	/** The screen MainActivity shows in its content area. */
	public static android.support.v4.app.Fragment current(com.lorritor.chat.ui.MainActivity p_main) {
		return p_main.getSupportFragmentManager().findFragmentById(R.id.main_content);
	}

	public static ApplicationSetting app() {
		return (ApplicationSetting) RuntimeEnvironment.getApplication();
	}

	/** Drags the random chat's window two thirds shut and lets go, as a user does to search. */
	public static void dragWindowShut(Activity p_activity) throws Exception {
		int w_width = p_activity.getResources().getDisplayMetrics().widthPixels;
		long w_time = android.os.SystemClock.uptimeMillis();
		p_activity.onTouchEvent(android.view.MotionEvent.obtain(w_time, w_time, android.view.MotionEvent.ACTION_DOWN, w_width - 5, 300, 0));
		for (int i = 1; i <= 7; i++) {
			p_activity.onTouchEvent(android.view.MotionEvent.obtain(w_time, w_time + i * 20, android.view.MotionEvent.ACTION_MOVE,
					w_width - 5 - i * w_width / 10f, 300, 0));
		}
		p_activity.onTouchEvent(android.view.MotionEvent.obtain(w_time, w_time + 300, android.view.MotionEvent.ACTION_UP,
				w_width * 0.3f, 300, 0));
	}

	/** A web API of the test's own: answers every call with p_answer and keeps each call's path and form. */
	public static com.sun.net.httpserver.HttpServer fakeWebApi(String p_answer, java.util.List<String> p_calls) throws Exception {
		com.sun.net.httpserver.HttpServer w_server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		w_server.createContext("/", p_exchange -> {
			java.io.ByteArrayOutputStream w_form = new java.io.ByteArrayOutputStream();
			byte[] w_buf = new byte[4096];
			for (int w_len; (w_len = p_exchange.getRequestBody().read(w_buf)) > 0;) {
				w_form.write(w_buf, 0, w_len);
			}
			p_calls.add(p_exchange.getRequestURI().getPath() + "?" + w_form.toString("utf-8"));
			byte[] w_answer = p_answer.getBytes("utf-8");
			p_exchange.sendResponseHeaders(200, w_answer.length);
			p_exchange.getResponseBody().write(w_answer);
			p_exchange.close();
		});
		w_server.start();
		return w_server;
	}

	/** What the login screen stores: IntroActivity signs in with it. */
	public static void saveCredentials(String p_Id, String p_Pw) {
		RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Activity.MODE_PRIVATE).edit()
				.putString("Signup", "0").putString("Id", p_Id).putString("Pw", p_Pw).commit();
	}

	/** Starts the app with saved credentials: the intent IntroActivity hands over with. */
	public static Intent signIn(String p_Id, String p_Pw) throws Exception {
		saveCredentials(p_Id, p_Pw);
		// Started activities are recorded app-wide: drop those of earlier screens.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		IntroActivity w_intro = launch(IntroActivity.class, null);
		grantRequestedPermissions(w_intro);
		return nextStarted(w_intro, 15000);
	}

	/** Starts the app with saved credentials and returns the screen IntroActivity hands over to. */
	public static Activity startSignedIn(String p_Id, String p_Pw) throws Exception {
		Intent w_next = signIn(p_Id, p_Pw);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> w_class = (Class<? extends Activity>) Class.forName(w_next.getComponent().getClassName());
		Activity w_activity = launch(w_class, w_next);
		idle(300);
		if (w_activity instanceof MainActivity) {
			// The main screen's three popups come from the web API: take them before a test looks at what it starts.
			final int[] w_popups = new int[1];
			idleUntil(() -> {
				Intent w_top = shadowOf(w_activity).peekNextStartedActivity();
				if (w_top != null && w_top.getComponent() != null
						&& PopupActivity.class.getName().equals(w_top.getComponent().getClassName())) {
					shadowOf(w_activity).getNextStartedActivity();
					w_popups[0]++;
				}
				return w_popups[0] == 3;
			}, 10000);
		}
		return w_activity;
	}
}
