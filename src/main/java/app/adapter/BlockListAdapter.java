/*
 * Shows blocked contacts in a RecyclerView, each row with a name or number, a photo and a click
 * callback, and, unless AdUtils says ads are hidden, puts native ad rows at some positions.
 * getItemViewType picks the row type from the position, onCreateViewHolder inflates the matching
 * holder, and onBindViewHolder fills it from blockList or from AdManager. The list is held by
 * reference, so a caller that changes it must notify the adapter itself.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.ItemListener;
import app.model2.BlockContact;

import com.bumptech.glide.Glide;
import de.hdodenhof.circleimageview.CircleImageView;
import com.obvorio.apps.R;

import engine.app.adshandler.AdManager;
import engine.app.ads.utils.AdUtils;

import java.util.ArrayList;

public final class BlockListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<BlockContact> blockList;
    private ItemListener clickListener;
    /**
     * Contacts use row type 1; adViewType is never assigned, so it keeps the int default 0 and ad
     * rows report type 0.
     */
    private final int contactViewType;
    private int adViewType;

    public BlockListAdapter(Context context, ArrayList<BlockContact> arrayList, ItemListener recyclerViewClickListener) {
        this.context = context;
        this.blockList = arrayList;
        this.clickListener = recyclerViewClickListener;
        this.contactViewType = 1;
    }

    /**
     * Plain indexed read, so an index outside 0..size-1 throws IndexOutOfBoundsException.
     */
    public final BlockContact getBlockItem(int index) {
        return this.blockList.get(index);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // When ads are hidden, or viewType matches neither type, the row gets a contact holder;
        // getItemViewType also returns only the contact type while ads are hidden.
        if (!AdUtils.shouldHideAds(this.context)) {
            if (viewType == contactViewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_block_list, parent, false);
                return new ContactViewHolder(view);
            } else if (viewType == adViewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custum_ads_test, parent, false);
                return new AdContainerHolder(view);
            }
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_block_list, parent, false);
        return new ContactViewHolder(view);
    }

    // An ad row goes at position 2 and at every multiple of 9 above 9, unless ads are hidden.
    @Override
    public int getItemViewType(int position) {
        if (AdUtils.shouldHideAds(this.context)) {
            return this.contactViewType;
        } else {
            // By this test position 9 stays a contact row, while 18, 27 and 36 become ad rows.
            if (position == 2 || (position % 9 == 0 && position > 9)) {
                return this.adViewType;
            } else {
                return this.contactViewType;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemViewType = holder.getItemViewType();
        // The click lambda captures the position as it was at bind time and hands it to
        // clickListener with the clicked view.
        if (itemViewType == contactViewType) {
            BlockContact contact = getBlockItem(position);
            ContactViewHolder contactViewHolder = (ContactViewHolder) holder;
            contactViewHolder.getRowLayout().setOnClickListener((View it) -> {
                onItemClick(this, position, it);
            });
            // An empty name falls back to the number, so rows for unknown callers still show text.
            if (contact.getName().length() > 0) {
                contactViewHolder.getNameView().setText(contact.getName());
            } else {
                contactViewHolder.getNameView().setText(contact.getNumber());
            }
            // A non-empty photo URI is loaded by Glide; otherwise the default picture is shown
            // whether or not a name exists.
            if (contact.getPhotoUri().length() > 0) {
                Glide.with(this.context).load(contact.getPhotoUri()).into(contactViewHolder.getContactImage());
            } else if (contact.getName().length() > 0) {
                Glide.with(this.context).load(R.drawable.default_pic).into(contactViewHolder.getContactImage());
            } else {
                Glide.with(this.context).load(R.drawable.default_pic).into(contactViewHolder.getContactImage());
            }
            return;
        }
        // Binding an ad casts context to Activity for AdManager, so any other kind of Context
        // throws ClassCastException here.
        if (itemViewType == adViewType && !AdUtils.shouldHideAds(this.context)) {
            System.out.println("AdapterRule logs checking for recycler native medium grid");
            AdContainerHolder adContainerHolder = (AdContainerHolder) holder;
            // Clearing first keeps a recycled ad holder from stacking a second native view beside
            // the one it already holds.
            adContainerHolder.getAdContainer().removeAllViews();
            adContainerHolder.getAdContainer().addView(AdManager.getInstance().getNativeMediumView((Activity) this.context));
        }
    }

    /**
     * Reads clickListener at click time, so the listener must be non-null by then.
     */
    private static final void onItemClick(BlockListAdapter adapter, int position, View it) {
        adapter.clickListener.onItemClick(it, position);
    }

    @Override
    public int getItemCount() {
        // The count covers only blockList, so ad rows take positions within that count rather than
        // being added to it.
        return this.blockList.size();
    }


    /**
     * Keeps the name text, circular photo and clickable row of adapter_block_list, looked up once
     * when the row is inflated.
     */
    public static final class ContactViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private CircleImageView contactImage;
        private RelativeLayout rowLayout;

        public ContactViewHolder(View view) {
            super(view);
            this.nameView = view.findViewById(R.id.contactName);
            this.contactImage = view.findViewById(R.id.contactImg);
            this.rowLayout = view.findViewById(R.id.rl);
        }

        public final CircleImageView getContactImage() {
            return this.contactImage;
        }

        public final TextView getNameView() {
            return this.nameView;
        }

        public final RelativeLayout getRowLayout() {
            return this.rowLayout;
        }
    }

    public static final class AdContainerHolder extends RecyclerView.ViewHolder {
        private final LinearLayout adContainer;

        public AdContainerHolder(View view) {
            super(view);
            // onBindViewHolder replaces this container's children with the native ad view.
            this.adContainer = view.findViewById(R.id.relative_ads_background);
        }

        public final LinearLayout getAdContainer() {
            return this.adContainer;
        }
    }
}
