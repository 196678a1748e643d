// Stand-in for the ad engine's engine.app.config.model.ProductCatalog: the plan types the code
// handles. With no store there are no prices.
package engine.app.config.model;

import java.util.ArrayList;

public class ProductCatalog {
    private static final ProductCatalog instance = new ProductCatalog();
    private final ArrayList<BillingProduct> products = new ArrayList<>();

    private ProductCatalog() {
        products.add(new BillingProduct("free", "free", "Free", "With ads", ""));
        products.add(new BillingProduct("pro", "pro", "Pro", "One-time purchase, no ads", ""));
        products.add(new BillingProduct("weekly", "weekly", "Weekly", "Subscription, no ads", ""));
        products.add(new BillingProduct("monthly", "monthly", "Monthly", "Subscription, no ads", ""));
        products.add(new BillingProduct("quarterly", "quarterly", "Quarterly", "Subscription, no ads", ""));
        products.add(new BillingProduct("halfYear", "halfYear", "Half year", "Subscription, no ads", ""));
        products.add(new BillingProduct("yearly", "yearly", "Yearly", "Subscription, no ads", ""));
    }

    public static ProductCatalog getInstance() {
        return instance;
    }

    public ArrayList<BillingProduct> getProducts() {
        return products;
    }
}
