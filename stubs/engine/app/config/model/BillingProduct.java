// Stand-in for the ad engine's billing product (imported as engine.app.config.model.BillingProduct
// and engine.app.inapp.billing.BillingProduct; one class): a plan's type, id and display texts.
package engine.app.config.model;

public class BillingProduct {
    public String type;
    public String productId;
    public String billing_type;
    public String product_image;
    public String product_price;
    public String product_title;
    public String product_subtitle;

    public BillingProduct(String type, String productId, String title, String subtitle, String price) {
        this.type = type;
        this.productId = productId;
        this.billing_type = type;
        this.product_title = title;
        this.product_subtitle = subtitle;
        this.product_price = price;
    }
}
