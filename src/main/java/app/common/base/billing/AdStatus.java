package app.common.base.billing;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The owned state of one in-app item. The last inventory loaded decides whether the app shows ads.
 */
public class AdStatus {
    public static final String REMOVE_ADS = "remove_ads";

    public static boolean adFree = false;

    public String sku;
    public boolean owned;

    public interface BillingListener {
        void onInventoryLoaded(Hashtable<String, AdStatus> items);

        void onBillingIdle();
    }

    public AdStatus(String sku, boolean owned) {
        this.sku = sku;
        this.owned = owned;
    }

    /**
     * The owned "inapp" items, keyed by sku. Without a service, or when the store refuses, the
     * inventory is empty, so the app is not ad-free.
     */
    public static Hashtable<String, AdStatus> queryInventory(Context context,
            IInAppBillingService service, BillingListener listener) {
        Hashtable<String, AdStatus> items = new Hashtable<>();
        if (service != null) {
            try {
                Bundle purchases = service.getPurchases(3, context.getPackageName(), "inapp", null);
                ArrayList<String> skus = purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                if (purchases.getInt("RESPONSE_CODE") == 0 && skus != null) {
                    for (String sku : skus)
                        items.put(sku, new AdStatus(sku, true));
                }
            } catch (RemoteException e) {
            }
        }
        adFree = hasPurchased(items);
        return items;
    }

    public static boolean hasPurchased(Hashtable<String, AdStatus> items) {
        AdStatus item = items.get(REMOVE_ADS);
        return item != null && item.owned;
    }

    public static boolean isAdFree() {
        return adFree;
    }
}
