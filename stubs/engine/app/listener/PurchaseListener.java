// Stand-in for the ad engine's engine.app.listener.PurchaseListener (purchase query results).
package engine.app.listener;

import com.android.billingclient.api.Purchase;

public interface PurchaseListener {
    void onPurchase(Purchase purchase);

    void onPurchasesReset();
}
