/*
 * Screen that sells the remove-ads item. onCreate binds the store's billing service, and the
 * connection callbacks set or clear billingService. The button calls purchase, which starts the
 * store's buy flow. onActivityResult then re-reads the inventory through AdStatus.queryInventory,
 * so the shared ad-free flag follows what the store reports.
 */
package com.ralvivex.listening.activity;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.TextView;

import app.common.base.billing.AdStatus;
import app.download.AnalyticsLogger;

import com.android.vending.billing.IInAppBillingService;
import com.ralvivex.listening.R;

/**
 * Buys the remove-ads item from the store's billing service. The store's answer after the purchase
 * decides whether the app is ad-free.
 */
public class PurchaseActivity extends ShareBaseActivity {
	public static final int REQUEST_PURCHASE = 1001;

	public IInAppBillingService billingService;
	public TextView statusText;

	/**
	 * billingService stays null until the binding connects, and becomes null again after a
	 * disconnect; purchase and queryInventory both check for null.
	 */
	public ServiceConnection billingConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			billingService = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			billingService = IInAppBillingService.Stub.asInterface(service);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsLogger.logScreenView(getApplication(), "Purchase Screen");
		setContentView(R.layout.activity_purchase);
		statusText = (TextView) findViewById(R.id.tv_purchase_status);
		findViewById(R.id.btn_purchase).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				purchase();
			}
		});

		// The store's package is set so the bind intent is explicit. Binding is asynchronous, so a
		// tap before onServiceConnected finds no service and shows the unavailable message.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		bindService(intent, billingConnection, BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the binding made in onCreate.
		unbindService(billingConnection);
	}

	/**
	 * Asks the store for the remove-ads item's buy intent and starts it. Without a store, or when
	 * the store refuses, it says that purchasing is unavailable.
	 */
	public void purchase() {
		AnalyticsLogger.logActionEvent(getApplication(), "Purchase", AdStatus.REMOVE_ADS);
		try {
			if (billingService != null) {
				// API version 3, sku remove_ads, type "inapp" and an empty developer payload.
				Bundle buyIntent = billingService.getBuyIntent(3, getPackageName(),
						AdStatus.REMOVE_ADS, "inapp", "");
				PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
				if (buyIntent.getInt("RESPONSE_CODE") == 0 && pendingIntent != null) {
					// The store's result comes back to onActivityResult under REQUEST_PURCHASE;
					// the return skips the unavailable message.
					startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_PURCHASE,
							new Intent(), 0, 0, 0);
					return;
				}
			}
		} catch (RemoteException | IntentSender.SendIntentException e) {
		}
		// Reached when there is no service, when the store gives a nonzero code or no intent, or
		// when either exception is thrown.
		statusText.setText(R.string.purchase_unavailable);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A missing RESPONSE_CODE extra reads as 0, so then only RESULT_OK and a non-null data
		// intent decide.
		if (requestCode == REQUEST_PURCHASE && resultCode == RESULT_OK && data != null
				&& data.getIntExtra("RESPONSE_CODE", 0) == 0) {
			// The inventory is queried again instead of trusting the result, so adFree turns true
			// only if the store now lists remove_ads.
			AdStatus.queryInventory(this, billingService, null);
			if (AdStatus.isAdFree())
				statusText.setText(R.string.purchase_thanks);
		}
	}
}
