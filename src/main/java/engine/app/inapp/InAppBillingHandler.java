/*
 * Keeps a record of which paid tiers the user owns, based on the catalog in ProductCatalog.
 * initializeBilling starts one PurchaseQuery per catalog product and passes this handler as its
 * callback. PurchaseQuery then reports back through onPurchase or onPurchasesReset. Each tier flag
 * is written to ProductPreferences and then copied into the matching static field on AdUtils.
 * After handling a callback, the handler passes it on to the optional outer listener.
 */
package engine.app.inapp;

import android.content.Context;

import com.android.billingclient.api.Purchase;

import engine.app.fcm.PurchaseTokenStore;
import engine.app.listener.PurchaseListener;
import engine.app.ads.utils.AdUtils;
import engine.app.config.model.BillingProduct;
import engine.app.config.model.ProductCatalog;

import java.util.ArrayList;

public class InAppBillingHandler implements PurchaseListener {
    private final Context context;
    private final ProductPreferences preferences;
    /**
     * May be null; both callbacks check it before forwarding.
     */
    private final PurchaseListener listener;

    public InAppBillingHandler(Context context, PurchaseListener listener) {
        this.context = context;
        this.preferences = new ProductPreferences(context);
        this.listener = listener;
    }

    /**
     * Sets to false the flag of every tier whose type appears in the catalog. A tier with no
     * product in the catalog keeps its stored value. Each AdUtils field is read back from
     * preferences after the write, so the static copy matches what was stored.
     */
    private void restoreSavedState() {
        for (BillingProduct product : ProductCatalog.getInstance().getProducts()) {
            switch (product.type) {
                case "pro":
                    preferences.setPro(false);
                    AdUtils.isPro = preferences.isPro();
                    break;
                case "weekly":
                    preferences.setWeekly(false);
                    AdUtils.isWeekly = preferences.isWeekly();
                    break;
                case "monthly":
                    preferences.setMonthly(false);
                    AdUtils.isMonthly = preferences.isMonthly();
                    break;
                case "quarterly":
                    preferences.setQuarterly(false);
                    AdUtils.isQuarterly = preferences.isQuarterly();
                    break;
                case "halfYear":
                    preferences.setHalfYear(false);
                    AdUtils.isHalfYear = preferences.isHalfYear();
                    break;
                case "yearly":
                    preferences.setYearly(false);
                    AdUtils.isYearly = preferences.isYearly();
                    break;
            }
        }
    }

    /**
     * For each catalog product whose productId is among the purchased SKUs, sets that tier's flag
     * to true. Flags of products not purchased are left unchanged. For example, SKUs ["a"] and a
     * product {productId "a", type "monthly"} set only the monthly flag, and AdUtils.isMonthly
     * becomes true.
     */
    private void applyPurchases(ArrayList<String> purchasedSkus) {
        for (BillingProduct product : ProductCatalog.getInstance().getProducts()) {
            if (purchasedSkus.contains(product.productId)) {
                System.out.println("InAppBillingHandler.setPurchaseData  " + purchasedSkus + " " + product.productId);
                switch (product.type) {
                    case "pro":
                        preferences.setPro(true);
                        AdUtils.isPro = preferences.isPro();
                        break;
                    case "weekly":
                        preferences.setWeekly(true);
                        AdUtils.isWeekly = preferences.isWeekly();
                        break;
                    case "monthly":
                        preferences.setMonthly(true);
                        AdUtils.isMonthly = preferences.isMonthly();
                        System.out.println("InAppBillingHandler.setPurchaseData Billing_Monthly");
                        break;
                    case "quarterly":
                        preferences.setQuarterly(true);
                        AdUtils.isQuarterly = preferences.isQuarterly();
                        System.out.println("InAppBillingHandler.setPurchaseData Billing_Quarterly");
                        break;
                    case "halfYear":
                        preferences.setHalfYear(true);
                        AdUtils.isHalfYear = preferences.isHalfYear();
                        break;
                    case "yearly":
                        preferences.setYearly(true);
                        AdUtils.isYearly = preferences.isYearly();
                        System.out.println("InAppBillingHandler.setPurchaseData Billing_Yearly");
                        break;
                    // A matched product with an unrecognised type is only logged; no flag changes.
                    default:
                        System.out.println("InAppBillingHandler.setPurchaseData default ");
                        break;
                }
            }
        }
    }

    public void initializeBilling() {

        // Does nothing when the catalog is null or empty.
        ArrayList<BillingProduct> products = ProductCatalog.getInstance().getProducts();


        if (products != null && products.size() > 0) {

            for (int i = 0; i < products.size(); i++) {
                System.out.println("InAppBillingManager InAppBillingHandler.initializeBilling " + products.get(i).productId + " " + products.get(i).type);

                // Types are compared here ignoring case, but the switches in applyPurchases and
                // restoreSavedState match case exactly. A product whose type matches none of the
                // six checks gets no query. Every product of a given type is queried on its own,
                // not just the first.
                if (products.get(i).type.equalsIgnoreCase("pro")) {

                    // The one-time "pro" product is queried as "inapp"; every other tier below is
                    // queried as "subs".
                    new PurchaseQuery(context, this)
                            .queryPurchases("inapp", products.get(i).productId, true);
                }

                if (products.get(i).type.equalsIgnoreCase("weekly")) {

                    new PurchaseQuery(context, this)
                            .queryPurchases("subs", products.get(i).productId, true);
                }

                if (products.get(i).type.equalsIgnoreCase("monthly")) {

                    new PurchaseQuery(context, this)
                            .queryPurchases("subs", products.get(i).productId, true);
                }

                if (products.get(i).type.equalsIgnoreCase("quarterly")) {

                    new PurchaseQuery(context, this)
                            .queryPurchases("subs", products.get(i).productId, true);
                }

                if (products.get(i).type.equalsIgnoreCase("halfYear")) {

                    new PurchaseQuery(context, this)
                            .queryPurchases("subs", products.get(i).productId, true);
                }

                if (products.get(i).type.equalsIgnoreCase("yearly")) {

                    new PurchaseQuery(context, this)
                            .queryPurchases("subs", products.get(i).productId, true);
                }
            }


        }

    }

    @Override
    public void onPurchase(Purchase purchase) {
        // Flags are set first so they are already updated when the outer listener hears of the
        // purchase. Then the purchase token is stored.
        applyPurchases(purchase.getSkus());
        new PurchaseTokenStore(context).savePurchaseToken(purchase.getPurchaseToken());
        if (listener != null) {
            listener.onPurchase(purchase);
        }
    }

    @Override
    public void onPurchasesReset() {
        // Clears the stored token and all catalog tier flags before forwarding, so the outer
        // listener sees the reset state.
        new PurchaseTokenStore(context).savePurchaseToken(null);
        restoreSavedState();
        if (listener != null) {
            listener.onPurchasesReset();
        }
    }
}
