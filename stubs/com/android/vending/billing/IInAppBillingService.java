/*
 * Stand-in for the store's in-app billing service interface (com.android.vending.billing, API
 * version 3), holding only what this app calls: Stub.asInterface, getPurchases and getBuyIntent,
 * answering with the Bundle keys of the public v3 API (RESPONSE_CODE, INAPP_PURCHASE_ITEM_LIST,
 * BUY_INTENT). No store runs here: a binder that is not a local Stub gives no service, so the app
 * stays unpaid. Only a test binds its own Stub, which may own items.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IInAppBillingService ? (IInAppBillingService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
