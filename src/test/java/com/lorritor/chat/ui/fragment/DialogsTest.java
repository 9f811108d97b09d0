/*
 * Covers the app's small dialogs. These are the exit dialog shown on back at the root, the
 * default-profile dialog for a non-standard signup type, and several dialogs hosted on a bare
 * FragmentActivity whose callbacks are recorded in order. It also checks the ad dialogs after the
 * activity is recreated. Every button press goes through click, which idles before and after so
 * that pending fragment transactions and posted work have run. tagOf finds dialogs that were shown
 * without an explicit tag.
 */
package com.lorritor.chat.ui.fragment;

import static com.lorritor.chat.AppDriver.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.lorritor.chat.AppDriver;
import com.lorritor.chat.ApplicationSetting;
import com.lorritor.chat.R;
import com.lorritor.chat.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	@BeforeClass
	public static void servers() throws Exception {
		AppDriver.startServers();
	}

	/**
	 * Idling before the lookup lets a just-shown dialog commit; idling after lets the listener's
	 * posted work finish before the caller asserts.
	 */
	private static void click(FragmentManager p_fm, String p_tag, int p_id) throws Exception {
		AppDriver.idle(100);
		((DialogFragment) p_fm.findFragmentByTag(p_tag)).getView().findViewById(p_id).performClick();
		AppDriver.idle(100);
	}

	@Test
	public void backAtTheRootAsksToLeaveOrReview() throws Exception {
		MainActivity w_main = (MainActivity) AppDriver.startSignedIn("minji", "pw1001");
		w_main.onBackPressed();
		click(w_main.getSupportFragmentManager(), "End Dialog", R.id.dil_end_review);
		// Choosing review starts a view intent for the app's store page and finishes the activity.
		Intent w_store = AppDriver.nextStarted(w_main, 500);
		assertEquals(Intent.ACTION_VIEW, w_store.getAction());
		assertEquals("market://details?id=com.lorritor.chat", w_store.getDataString());
		assertTrue(w_main.isFinishing());

		// A fresh sign-in gives a new activity, because the first one is already finishing.
		MainActivity w_again = (MainActivity) AppDriver.startSignedIn("minji", "pw1001");
		w_again.onBackPressed();
		click(w_again.getSupportFragmentManager(), "End Dialog", R.id.dil_end_leave);
		assertTrue(w_again.isFinishing());
	}

	@Test
	public void otherSignupTypeTakesTheDefaultProfileOrLeaves() throws Exception {
		Intent w_intent = AppDriver.signIn("maria", "pw1007");
		// These fields are changed after sign-in but before launch, so the main screen sees them
		// on start and shows the edit-profile dialog.
		app().getMe().SignupType = "1";
		app().getMe().VideoState = 0;
		app().getMe().VideoTollFreeState = 0;
		MainActivity w_main = AppDriver.launch(MainActivity.class, w_intent);
		click(w_main.getSupportFragmentManager(), "Editprofile Dialog", R.id.dil_edit_ok);
		// Accepting installs the default face image and sets both video states from 0 to 1.
		assertEquals(ApplicationSetting.URL + "/images/img/user_face_f.png",
				((NetworkImageView) w_main.findViewById(R.id.menu_img_user_face)).getImageURL());
		assertEquals(w_main.getString(R.string.profile_edit_chage_ok), ShadowToast.getTextOfLatestToast());
		assertEquals(1, app().getMe().VideoState);
		assertEquals(1, app().getMe().VideoTollFreeState);

		MainActivity w_again = AppDriver.launch(MainActivity.class, w_intent);
		// Declining the default profile finishes the main screen.
		click(w_again.getSupportFragmentManager(), "Editprofile Dialog", R.id.dil_edit_no);
		assertTrue(w_again.isFinishing());
	}

	@Test
	public void firstCommitsDialogsShowTheirLayoutAndCallTheirListener() throws Exception {
		// A bare FragmentActivity host shows that these dialogs need only their listener, not the
		// main screen.
		FragmentActivity w_host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FragmentManager w_fm = w_host.getSupportFragmentManager();
		List<String> w_calls = new ArrayList<String>();

		// The 7 passed to show reaches the listener as its data, which is why the record reads
		// "ok7".
		OkDialogFragment.newInstance(p_data -> w_calls.add("ok" + p_data)).show(w_fm, "Title", "Text", 7);
		AppDriver.idle(100);
		assertEquals("Text", ((TextView) ((DialogFragment) w_fm.findFragmentByTag("Ok Dialog")).getView().findViewById(R.id.dil_ok_txt))
				.getText().toString());
		click(w_fm, "Ok Dialog", R.id.dil_ok_ok);

		MsgMenuDialogFragment.OnDialogMsgMenuListener w_menu = new MsgMenuDialogFragment.OnDialogMsgMenuListener() {
			public void onDialogGift() {
				w_calls.add("gift");
			}

			public void onDialogImage() {
				w_calls.add("image");
			}

			public void onDialogReport() {
				w_calls.add("report");
			}
		};
		// A new menu dialog is shown for each button, because a click closes the dialog it came
		// from.
		for (int w_id : new int[] {R.id.msgmu_btn_gift, R.id.msgmu_btn_image, R.id.msgmu_btn_report}) {
			MsgMenuDialogFragment.newInstance(w_menu).show(w_fm);
			click(w_fm, tagOf(w_fm, MsgMenuDialogFragment.class), w_id);
		}

		PicChoiceDialogFragment.OnDialogPicChoiceListener w_pic = new PicChoiceDialogFragment.OnDialogPicChoiceListener() {
			public void onDPC_Galley() {
				w_calls.add("gallery");
			}

			public void onDPC_Camera() {
				w_calls.add("camera");
			}
		};
		PicChoiceDialogFragment.newInstance(w_pic).show(w_fm);
		click(w_fm, tagOf(w_fm, PicChoiceDialogFragment.class), R.id.picch_camera);

		AdDialogFragment.newInstance(new AdDialogFragment.OnDialogADInputListener() {
			public void onDialogAD_ClicAd() {
				w_calls.add("ad");
			}

			public void onDialogAD_DayClose() {
				w_calls.add("adday");
			}
		}).show(w_fm);
		click(w_fm, "AD Dialog", R.id.dil_ad_btn_dayclose);

		AdDialogFragment2.newInstance(new AdDialogFragment2.OnDialogADInputListener() {
			public void onDialogAD_ClicAd2() {
				w_calls.add("ad2");
			}

			public void onDialogAD_DayClose2() {
				w_calls.add("ad2day");
			}
		}).show(w_fm);
		click(w_fm, "AD Dialog", R.id.dil_ad_imgad);

		// The exact list proves that each pressed button called only its own callback, in press
		// order. The camera choice gives "camera", and the day-close and image buttons give
		// "adday" and "ad2".
		assertEquals("[ok7, gift, image, report, camera, adday, ad2]", w_calls.toString());
	}

	@Test
	public void adDialogsOpenDuringARotationAnswerTheNewMainScreen() throws Exception {
		ActivityController<MainActivity> w_controller = Robolectric.buildActivity(MainActivity.class, AppDriver.signIn("minji", "pw1001")).setup();
		// The main activity is the ad dialog's listener. After recreate, the clicks must reach the
		// new instance, not the destroyed one.
		AdDialogFragment.newInstance(w_controller.get()).show(w_controller.get().getSupportFragmentManager());
		AppDriver.idle(300);
		w_controller.recreate();
		click(w_controller.get().getSupportFragmentManager(), "AD Dialog", R.id.dil_ad_btn_dayclose);
		// A day close stores a positive AD_OneDayCheck in the "UserInfo" preferences; 0 is the
		// default when the key is absent.
		assertTrue(w_controller.get().getSharedPreferences("UserInfo", 0).getInt("AD_OneDayCheck", 0) > 0);

		AdDialogFragment2.newInstance(w_controller.get()).show(w_controller.get().getSupportFragmentManager());
		AppDriver.idle(300);
		w_controller.recreate();
		click(w_controller.get().getSupportFragmentManager(), "AD Dialog", R.id.dil_ad_imgad);
		assertTrue(AppDriver.current(w_controller.get()) instanceof ShopFragment);
	}

	/**
	 * Used for dialogs whose tag the test does not set. It returns the tag of the first fragment
	 * of the class and fails with the class name when none is shown.
	 */
	private static String tagOf(FragmentManager p_fm, Class<?> p_class) throws Exception {
		AppDriver.idle(100);
		for (android.support.v4.app.Fragment w_fragment : p_fm.getFragments()) {
			if (p_class.isInstance(w_fragment)) {
				return w_fragment.getTag();
			}
		}
		throw new AssertionError(p_class.getSimpleName() + " is not shown");
	}
}
