/*
 * Exercises profile editing. It covers signing up a new account through the edit screen, then an
 * incoming call to the new member, and the recommender code sent with the signup. It also covers
 * nickname length rules, the camera and crop path for a new picture, and the fallback call-price
 * list when the server is unreachable. Tests that point ApplicationSetting.URL elsewhere restore
 * it in finally, because the field is static and shared by later tests. openEdit signs in and
 * returns the edit fragment that FragProfileEdit put on screen.
 */
package com.lorritor.chat.ui.fragment;

import static com.lorritor.chat.AppDriver.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorritor.chat.AppDriver;
import com.lorritor.chat.ApplicationSetting;
import com.lorritor.chat.R;
import com.lorritor.chat.data.MsgUserListInfo;
import com.lorritor.chat.data.UserInfo;
import com.lorritor.chat.network.Net;
import com.lorritor.chat.ui.MainActivity;
import com.lorritor.chat.ui.VideoConnectActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileEditFragmentTest {

	@BeforeClass
	public static void servers() throws Exception {
		AppDriver.startServers();
	}

	private static ProfileEditFragment openEdit(String p_Id, String p_Pw) throws Exception {
		MainActivity w_main = (MainActivity) AppDriver.startSignedIn(p_Id, p_Pw);
		w_main.FragProfileEdit();
		AppDriver.idle(300);
		return (ProfileEditFragment) AppDriver.current(w_main);
	}

	@Test
	public void unknownAccountSignsUpAndLandsOnTheMainScreen() throws Exception {
		// The nanoTime suffix makes an id the server has never seen, so sign-in leads to the edit
		// screen instead of the main screen.
		MainActivity w_main = (MainActivity) AppDriver.startSignedIn("signup-" + System.nanoTime(), "pw");
		assertTrue(AppDriver.current(w_main) instanceof ProfileEditFragment);
		Spinner w_callHeart = (Spinner) w_main.findViewById(R.id.proed_spin_callheart);
		assertTrue(AppDriver.idleUntil(() -> w_callHeart.getAdapter() != null, 10000));
		// Male call prices of the replacement's settings.
		assertEquals(3, w_callHeart.getAdapter().getCount());

		((EditText) w_main.findViewById(R.id.proed_et_nick)).setText("New Member");
		w_main.findViewById(R.id.proed_area_btn).performClick();
		// The area button's work runs asynchronously; the idle lets it set the region before the
		// profile is submitted.
		AppDriver.idle(1000);
		w_main.findViewById(R.id.proed_btn_ok).performClick();
		assertTrue(AppDriver.idleUntil(() -> AppDriver.current(w_main) instanceof ChatFragment, 10000));

		assertTrue(app().getMe().UserId > 1012);
		// Spaces are removed from the nickname, so "New Member" is saved as "NewMember". The motto
		// and region come back filled in without being typed.
		assertEquals("NewMember", app().getMe().NickName);
		assertEquals("Let's video chat!", app().getMe().Motto);
		assertEquals("kr", app().getMe().Local1);
		assertEquals(0, w_main.m_profile_action);

		// A woman's waiting call reaches the new member as an unread message and the call screen.
		Intent w_call = null;
		// Other activities may start first, so up to five starts are taken, waiting up to 25 s
		// each, until the call screen appears.
		for (int i = 0; i < 5 && (w_call == null || !VideoConnectActivity.class.getName().equals(w_call.getComponent().getClassName())); i++) {
			w_call = AppDriver.nextStarted(w_main, 25000);
		}
		assertEquals(VideoConnectActivity.class.getName(), w_call.getComponent().getClassName());
		// SendCall is read with a default of true, so false shows the extra was set: the call is
		// incoming.
		assertEquals(false, w_call.getBooleanExtra("SendCall", true));
		UserInfo w_caller = (UserInfo) w_call.getSerializableExtra("user");
		assertEquals(1, w_caller.Sex);
		MsgUserListInfo w_row = app().getDbManager().getMsgUserList(0).get(0);
		assertEquals(w_caller.UserId, w_row.UserId);
		// The call also leaves one unread row for the caller, whose last message is the video-call
		// text.
		assertEquals(1, w_row.UnreadCount);
		assertEquals(w_main.getString(R.string.msguser_video), w_row.LastMsg);
	}

	@Test
	public void recommenderIdGoesWithTheSignup() throws Exception {
		MainActivity w_main = (MainActivity) AppDriver.startSignedIn("signup-" + System.nanoTime(), "pw");
		Spinner w_callHeart = (Spinner) w_main.findViewById(R.id.proed_spin_callheart);
		assertTrue(AppDriver.idleUntil(() -> w_callHeart.getAdapter() != null, 10000));
		((EditText) w_main.findViewById(R.id.proed_et_nick)).setText("New Member");
		w_main.findViewById(R.id.proed_area_btn).performClick();
		AppDriver.idle(1000);
		// A generated code keeps the id between two characters at each end.
		((EditText) w_main.findViewById(R.id.proed_recomender_id)).setText("074215");

		List<String> w_calls = new CopyOnWriteArrayList<String>();
		// The fake API records every request path and answers with an error, so the signup stops
		// after the request is captured.
		HttpServer w_api = AppDriver.fakeWebApi("{\"result\": 6, \"msg\": \"err_server\"}", w_calls);
		String w_url = ApplicationSetting.URL;
		ApplicationSetting.URL = "http://127.0.0.1:" + w_api.getAddress().getPort();
		try {
			w_main.findViewById(R.id.proed_btn_ok).performClick();
			assertTrue(AppDriver.idleUntil(() -> !w_calls.isEmpty(), 5000));
			// From "074215" the two characters at each end, "07" and "15", are dropped, leaving 42
			// as the recommender.
			assertTrue(w_calls.get(0), w_calls.get(0).startsWith("/api/signup?") && w_calls.get(0).contains("&recommender=42"));
		} finally {
			ApplicationSetting.URL = w_url;
			w_api.stop(0);
		}
	}

	@Test
	public void pictureChoiceOpenDuringARotationStillReachesTheCamera() throws Exception {
		ActivityController<MainActivity> w_controller = Robolectric.buildActivity(MainActivity.class, AppDriver.signIn("wei", "pw1006")).setup();
		w_controller.get().FragProfileEdit();
		AppDriver.idle(300);
		w_controller.get().findViewById(R.id.proed_img_user).performClick();
		AppDriver.idle(300);
		// The picture-choice dialog is open during recreate; its camera button must then start the
		// capture from the new activity.
		w_controller.recreate();
		AppDriver.idle(300);
		MainActivity w_main = w_controller.get();
		((DialogFragment) w_main.getSupportFragmentManager().findFragmentByTag("Choice of Gallery or Camera")).getView()
				.findViewById(R.id.picch_camera).performClick();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(w_main).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void nicknameMustBeTwoToTenCharactersAfterCleaning() throws Exception {
		ProfileEditFragment w_edit = openEdit("wei", "pw1006");
		Activity w_main = w_edit.getActivity();
		EditText w_nick = (EditText) w_main.findViewById(R.id.proed_et_nick);

		// The text is trimmed and written back to the field, leaving "a": one character is under
		// the two-character minimum.
		w_nick.setText(" a \n");
		w_main.findViewById(R.id.proed_btn_ok).performClick();
		assertEquals(w_main.getString(R.string.profile_edit_no_nickname), ShadowToast.getTextOfLatestToast());
		assertEquals("a", w_nick.getText().toString());

		// After its space is removed, "abcdef ghijk" is 11 characters, over the ten-character
		// limit.
		w_nick.setText("abcdef ghijk");
		w_main.findViewById(R.id.proed_btn_ok).performClick();
		assertEquals(w_main.getString(R.string.profile_edit_over_nickname), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pickedPictureIsUploadedAndTheProfileSaved() throws Exception {
		ProfileEditFragment w_edit = openEdit("maria", "pw1007");
		Activity w_main = w_edit.getActivity();
		Spinner w_callHeart = (Spinner) w_main.findViewById(R.id.proed_spin_callheart);
		assertTrue(AppDriver.idleUntil(() -> w_callHeart.getAdapter() != null, 10000));

		// A picked item that the media store holds no row for is left alone.
		w_edit.onActivityResult(10002, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/77")));
		for (ShadowActivity.IntentForResult w_started; (w_started = shadowOf(w_main).getNextStartedActivityForResult()) != null;) {
			assertNotEquals("com.android.camera.action.CROP", w_started.intent.getAction());
		}

		w_edit.onDPC_Camera();
		Intent w_camera = shadowOf(w_main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, w_camera.getAction());
		// The test writes a real 64 by 48 JPEG at the capture path so that the later steps have a
		// file to rotate and crop.
		File w_photo = new File(((Uri) w_camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		w_photo.getParentFile().mkdirs();
		try (FileOutputStream w_out = new FileOutputStream(w_photo)) {
			android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, w_out);
		}
		// The camera's photo is made upright and handed to the crop screen, which hands back its
		// result at the same path.
		w_edit.onActivityResult(10003, Activity.RESULT_OK, null);
		assertEquals("com.android.camera.action.CROP", shadowOf(w_main).getNextStartedActivityForResult().intent.getAction());
		// This result finishes the crop step, leaving the new picture ready to upload on save.
		w_edit.onActivityResult(10000, Activity.RESULT_OK, null);
		((EditText) w_main.findViewById(R.id.proed_et_motto)).setText("Singing all day");
		w_main.findViewById(R.id.proed_btn_ok).performClick();

		String w_saved = w_main.getString(R.string.profile_edit_chage_ok);
		assertTrue(AppDriver.idleUntil(() -> w_saved.equals(ShadowToast.getTextOfLatestToast()), 10000));
		// After upload, the profile points at the image shown while the photo awaits approval.
		assertEquals(ApplicationSetting.URL + "/images/img/photo_approval.png", app().getMe().ImageUrl);
		assertEquals("Singing all day", app().getMe().Motto);
		// The local heart count must match what the server returns for user 1007, fetched through
		// the same web client.
		assertEquals(((Net.HeartCoinResult) AppDriver.call(l -> app().getWeb().getUserItem(app(), 1007, l)).result).Heart, app().getMe().Heart);
	}

	@Test
	public void callPricesFallBackWhenTheServerFails() throws Exception {
		MainActivity w_main = (MainActivity) AppDriver.startSignedIn("junho", "pw1002");
		String w_url = ApplicationSetting.URL;
		// Port 9 on the loopback address is expected to refuse the connection, so every request on
		// the edit screen fails.
		ApplicationSetting.URL = "http://127.0.0.1:9";
		try {
			w_main.FragProfileEdit();
			AppDriver.idle(300);
			Spinner w_callHeart = (Spinner) w_main.findViewById(R.id.proed_spin_callheart);
			assertTrue(AppDriver.idleUntil(() -> w_callHeart.getAdapter() != null, 10000));
			// The fallback list has four prices starting at "0", with "10" selected.
			assertEquals(4, w_callHeart.getAdapter().getCount());
			assertEquals("0", w_callHeart.getAdapter().getItem(0));
			assertEquals("10", ((TextView) w_callHeart.getSelectedView()).getText().toString());
		} finally {
			ApplicationSetting.URL = w_url;
		}
	}
}
