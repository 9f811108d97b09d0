/*
 * Plain stand-in for the store's billing service interface. No store is bound here, so the app
 * never gets an instance from the store; asInterface wraps whatever binder it is handed.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	abstract class Stub {

		public static IInAppBillingService asInterface(IBinder p_binder) {
			if (p_binder == null) {
				return null;
			}
			return (IInAppBillingService) p_binder.queryLocalInterface("com.android.vending.billing.IInAppBillingService");
		}
	}
}
