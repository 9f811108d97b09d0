/*
 * Starts the app with one of two billing services and afterwards checks the heart count on the
 * server and the cached user's VIP level. One test keeps the default service and expects nothing
 * to change. The other binds PaidStore to the billing component before IntroActivity starts. The
 * purchases it reports then reach the server, the in-app one is consumed, and the subscription
 * raises the VIP level to 2.
 */
package com.lorritor.chat.ui;

import static com.lorritor.chat.AppDriver.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

import com.android.vending.billing.IInAppBillingService;
import com.lorritor.chat.AppDriver;
import com.lorritor.chat.network.Net;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Purchases found at start. The store here is a stand-in that reports nothing paid; only this
 * test hands IntroActivity a store that holds purchases.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	@BeforeClass
	public static void servers() throws Exception {
		AppDriver.startServers();
	}

	/** A store holding one heart pack and one VIP subscription of this test. */
	private static class PaidStore extends Binder implements IInAppBillingService {
		/**
		 * Records the tokens passed to consumePurchase, in call order; the paid test expects
		 * exactly one.
		 */
		final List<String> m_Consumed = new ArrayList<String>();
		/**
		 * Base of every purchase token, taken from the construction time; the purchase type is
		 * appended to it.
		 */
		final String m_Token = "paid-" + System.nanoTime();

		@Override
		public IInterface queryLocalInterface(String p_descriptor) {
			return this;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public Bundle getPurchases(int p_apiVersion, String p_packageName, String p_type, String p_continuationToken) {
			// Any type other than "inapp" is answered with the subscription product, so one query
			// per type yields the two purchases.
			String w_product = "inapp".equals(p_type) ? "heart_500" : "vip_silver";
			Bundle w_owned = new Bundle();
			// Each answer carries response code 0 and a single JSON purchase, and no continuation
			// token is put in the bundle.
			w_owned.putInt("RESPONSE_CODE", 0);
			w_owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(Arrays.asList(
					"{\"productId\":\"" + w_product + "\",\"purchaseToken\":\"" + m_Token + p_type + "\"}")));
			return w_owned;
		}

		@Override
		public int consumePurchase(int p_apiVersion, String p_packageName, String p_purchaseToken) {
			m_Consumed.add(p_purchaseToken);
			return 0;
		}
	}

	/**
	 * Reads the heart count from the server rather than from the cached user.
	 */
	private static int heartsOnServer(int p_UserId) throws Exception {
		return ((Net.HeartCoinResult) AppDriver.call(l -> app().getWeb().getUserItem(app(), p_UserId, l)).result).Heart;
	}

	@Test
	public void unpaidStoreCreditsNothing() throws Exception {
		int w_hearts = heartsOnServer(1002);
		// The cached user id is set before sign-in, as the paid test does for its own account.
		app().getMe().UserId = 1002;
		AppDriver.startSignedIn("junho", "pw1002");
		AppDriver.idle(1000);
		assertEquals(w_hearts, heartsOnServer(1002));
		assertEquals(0, app().getMe().VipLevel);
	}

	@Test
	public void paidPurchasesAreCreditedAndConsumed() throws Exception {
		PaidStore w_store = new PaidStore();
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "InAppBillingService"), w_store);
		AppDriver.saveCredentials("maria", "pw1007");
		// Maria signed in on this device before.
		app().getMe().UserId = 1007;
		IntroActivity w_intro = AppDriver.launch(IntroActivity.class, null);
		AppDriver.grantRequestedPermissions(w_intro);
		// Waits until both hold: one consumption, and VIP level 2 from the subscription.
		assertTrue(AppDriver.idleUntil(() -> w_store.m_Consumed.size() == 1 && app().getMe().VipLevel == 2, 15000));
		assertEquals(w_store.m_Token + "inapp", w_store.m_Consumed.get(0));
		// This is a lower bound, 500 + 700 = 1200, so hearts the account already held do not break
		// it.
		assertTrue(heartsOnServer(1007) >= 500 + 700);
	}
}
