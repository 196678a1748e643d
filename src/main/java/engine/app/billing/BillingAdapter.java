/*
 * Renders a RecyclerView list of billing products and marks the ones the user already owns. Each
 * row shows a product's image, title, subtitle and price through BillingViewHolder.bind.
 * onBindViewHolder then picks the row's styling from the product's billing_type and the purchase
 * flags read from AdUtils. A click anywhere on a row's parent layout goes to the ItemClickListener
 * with that row's position, which a caller can turn back into a product through getItem. The
 * adapter keeps a reference to the list passed to its constructor, so changes to that list show
 * only after the caller notifies the adapter.
 */
package engine.app.billing;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import engine.app.R;
import engine.app.ads.utils.AdUtils;
import engine.app.config.model.BillingProduct;
import engine.app.listener.ItemClickListener;

import java.util.ArrayList;

public final class BillingAdapter extends RecyclerView.Adapter<BillingAdapter.BillingViewHolder> {

    /**
     * Used for the premium check and to resolve colour resources while binding.
     */
    private Context context;
    /**
     * Backing list, held by reference; its order defines the row positions and getItemCount.
     */
    private ArrayList<BillingProduct> billingList;
    /**
     * Receives row clicks with the bound position, not with the product itself.
     */
    private ItemClickListener listener;

    public BillingAdapter(Context context, ArrayList<BillingProduct> billingList, ItemClickListener listener) {
        super();
        this.context = context;
        this.billingList = billingList;
        this.listener = listener;
    }

    /**
     * Returns the product at an adapter position, such as the one passed to the listener; an index
     * outside 0..size-1 throws IndexOutOfBoundsException.
     */
    public final BillingProduct getItem(int position) {
        return billingList.get(position);
    }

    @Override
    public int getItemCount() {
        return billingList.size();
    }

    @Override
    public void onBindViewHolder(BillingViewHolder holder, int position) {
        BillingProduct product = billingList.get(position);

        // Image and texts are set first; the switch below changes only the background, colours,
        // subscription label and purchased icon.
        holder.bind(product);

        // The lambda captures the position from bind time, so the listener gets that index even if
        // the list later shifts without a rebind.
        holder.getParentLayout().setOnClickListener(view -> {
            listener.onItemClick(view, position);
        });

        // A null billing_type goes to the default styling in the else branch, because switching on
        // a null String would throw NullPointerException.
        if (billingList.get(position).billing_type != null) {
            String sku = billingList.get(position).billing_type;
            switch (sku) {
                // The free row gets the selected background whenever the user is not premium, but
                // it keeps the default text colours and shows no purchased icon.
                case "free":
                    if (!AdUtils.isPremium(context)) {
                        holder.getParentLayout().setBackgroundResource(R.drawable.billing_selected_bg);
                        setTextColors(ContextCompat.getColor(context, R.color.billing_default_text), ContextCompat.getColor(context, R.color.billing_default_price), holder);
                    }
                    break;
                // Each paid case styles the row only when its AdUtils flag is set; when the flag
                // is false, this branch leaves the row's styling as it is.
                case "pro":
                    if (AdUtils.isPro) {
                        holder.getParentLayout().setBackgroundResource(R.drawable.billing_selected_bg);
                        setTextColors(ContextCompat.getColor(context, R.color.billing_selected_text), ContextCompat.getColor(context, R.color.billing_selected_price), holder);
                        showPurchasedIcon(true, holder);
                    }
                    break;
                // Example: billing_type "weekly" with AdUtils.isWeekly true gives the selected
                // background and colours, replaces the subscription text with "Weekly
                // Subscription" and shows the purchased icon.
                case "weekly":
                    if (AdUtils.isWeekly) {
                        holder.getParentLayout().setBackgroundResource(R.drawable.billing_selected_bg);
                        setTextColors(ContextCompat.getColor(context, R.color.billing_selected_text), ContextCompat.getColor(context, R.color.billing_selected_price), holder);
                        holder.getSubsPriceText().setText("Weekly Subscription");
                        showPurchasedIcon(true, holder);
                    }
                    break;
                case "monthly":
                    if (AdUtils.isMonthly) {
                        holder.getParentLayout().setBackgroundResource(R.drawable.billing_selected_bg);
                        setTextColors(ContextCompat.getColor(context, R.color.billing_selected_text), ContextCompat.getColor(context, R.color.billing_selected_price), holder);
                        holder.getSubsPriceText().setText("Monthly Subscription");
                        showPurchasedIcon(true, holder);
                    }
                    break;
                case "halfYear":
                    if (AdUtils.isHalfYear) {
                        holder.getParentLayout().setBackgroundResource(R.drawable.billing_selected_bg);
                        setTextColors(ContextCompat.getColor(context, R.color.billing_selected_text), ContextCompat.getColor(context, R.color.billing_selected_price), holder);
                        holder.getSubsPriceText().setText("HalfYear Subscription");
                        showPurchasedIcon(true, holder);
                    }
                    break;
                case "yearly":
                    if (AdUtils.isYearly) {
                        holder.getParentLayout().setBackgroundResource(R.drawable.billing_selected_bg);
                        setTextColors(ContextCompat.getColor(context, R.color.billing_selected_text), ContextCompat.getColor(context, R.color.billing_selected_price), holder);
                        holder.getSubsPriceText().setText("Yearly Subscription");
                        showPurchasedIcon(true, holder);
                    }
                    break;
                case "quarterly":
                    if (AdUtils.isQuarterly) {
                        holder.getParentLayout().setBackgroundResource(R.drawable.billing_selected_bg);
                        setTextColors(ContextCompat.getColor(context, R.color.billing_selected_text), ContextCompat.getColor(context, R.color.billing_selected_price), holder);
                        holder.getSubsPriceText().setText("Quarterly Subscription");
                        showPurchasedIcon(true, holder);
                    }
                    break;
                // Any other billing_type gets the default background and colours; String switch
                // matching is case-sensitive, so "Pro" also lands here.
                default:
                    holder.getParentLayout().setBackgroundResource(R.drawable.billing_default_bg);
                    setTextColors(ContextCompat.getColor(context, R.color.billing_default_text), ContextCompat.getColor(context, R.color.billing_default_price), holder);
                    break;
            }
        } else {
            holder.getParentLayout().setBackgroundResource(R.drawable.billing_default_bg);
            setTextColors(ContextCompat.getColor(context, R.color.billing_default_text), ContextCompat.getColor(context, R.color.billing_default_price), holder);
        }
    }

    @Override
    public BillingViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated without a parent, so each call yields a fresh, unattached row view for a new
        // holder.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.billing_item, null);
        return new BillingViewHolder(view);
    }

    /**
     * Only ever shows the icon; passing false leaves its current visibility unchanged.
     */
    private final void showPurchasedIcon(boolean show, BillingViewHolder holder) {
        if (show) {
            holder.getPurchasedIcon().setVisibility(View.VISIBLE);
        }
    }

    /**
     * textColor goes to the title and subtitle, and priceColor goes to the price.
     */
    private final void setTextColors(int textColor, int priceColor, BillingViewHolder holder) {
        holder.getProTitle().setTextColor(textColor);
        holder.getProSubtitle().setTextColor(textColor);
        holder.getPriceProText().setTextColor(priceColor);
    }

    /**
     * Looks up each row view once, at construction, so binding does not repeat findViewById calls.
     */
    public static final class BillingViewHolder extends RecyclerView.ViewHolder {

        private ImageView proIcon;
        private TextView priceProText;
        private TextView proTitle;
        private TextView proSubtitle;
        private TextView subsPriceText;
        private ImageView purchasedIcon;
        private RelativeLayout parentLayout;

        public BillingViewHolder(final View itemView) {
            super(itemView);

            this.proIcon = itemView.findViewById(R.id.iv_pro);
            this.priceProText = itemView.findViewById(R.id.tv_price_pro);
            this.proTitle = itemView.findViewById(R.id.tv_pro_title);
            this.proSubtitle = itemView.findViewById(R.id.tv_pro_subtitle);
            this.subsPriceText = itemView.findViewById(R.id.tv_price_subs);
            this.purchasedIcon = itemView.findViewById(R.id.iv_purchased_icon);
            Button button = itemView.findViewById(R.id.btn_pro);
            this.parentLayout = itemView.findViewById(R.id.rl_parentPro);
        }

        public final TextView getPriceProText() {
            return this.priceProText;
        }

        public final ImageView getPurchasedIcon() {
            return this.purchasedIcon;
        }

        public final RelativeLayout getParentLayout() {
            return this.parentLayout;
        }

        public final TextView getProSubtitle() {
            return this.proSubtitle;
        }

        public final TextView getSubsPriceText() {
            return this.subsPriceText;
        }

        public final TextView getProTitle() {
            return this.proTitle;
        }

        /**
         * Picasso loads product_image asynchronously into the icon, so the picture may appear
         * after the texts are already set.
         */
        public final void bind(BillingProduct billing) {
            Picasso.get().load(billing.product_image).into(proIcon);

            // The price may carry HTML markup and is shown as plain text; for example,
            // "<b>$4.99</b>" becomes "$4.99".
            priceProText.setText(stripHtml(billing.product_price));
            proTitle.setText(billing.product_title);
            proSubtitle.setText(billing.product_subtitle);

        }

        /**
         * Html.fromHtml parses the markup, and toString drops its styling spans, leaving only the
         * visible characters.
         */
        private String stripHtml(String html) {
            return Html.fromHtml(html).toString();
        }
    }
}
