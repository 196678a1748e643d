// Stand-in for the ad engine's engine.app.inapp.PurchaseQuery: there is no store here, so a query
// finds no purchase and says so through onPurchasesReset.
package engine.app.inapp;

import android.content.Context;

import engine.app.listener.PurchaseListener;

public class PurchaseQuery {
    private final PurchaseListener listener;

    public PurchaseQuery(Context context, PurchaseListener listener) {
        this.listener = listener;
    }

    public void queryPurchases(String type, String productId, boolean restore) {
        listener.onPurchasesReset();
    }
}
