/*
 * Backs a RecyclerView grid of call recordings. View type 1 gets a footer holding the activity's
 * footer view, and any other type gets a tile with an avatar, a title and a detail line. Tile
 * height is worked out once, from a parent's measured height, and applied on every bind. Records
 * not loaded yet are passed to ImageLoader with the holder as its ListenerRef, while loaded
 * records are drawn at once through notifyRecord. Tapping a tile opens CallPlayerActivity with
 * that record and its position.
 */
package com.app.autocallrecorder.adapters;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.autocallrecorder.DimenIds;
import com.app.autocallrecorder.DrawableIds;
import com.app.autocallrecorder.LayoutIds;
import com.app.autocallrecorder.ViewIds;
import com.app.autocallrecorder.activities.BaseActivity;
import com.app.autocallrecorder.activities.CallPlayerActivity;
import com.app.autocallrecorder.listeners.ListenerRef;
import com.app.autocallrecorder.model.CallRecord;
import com.app.autocallrecorder.utils.ImageLoadCallback;
import com.app.autocallrecorder.utils.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RecordingRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * -1 means not computed yet. Any value of 0 or below makes the next tile creation compute it
     * again.
     */
    private int itemHeight = -1;

    private List<CallRecord> records = new ArrayList<>();
    private LayoutInflater inflater;

    /**
     * Entries are copied into the adapter's own list; setRecords later replaces them in place.
     */
    public RecordingRecyclerAdapter(List<CallRecord> records) {
        this.records.clear();
        this.records.addAll(records);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = new LinearLayout(parent.getContext());
            return new FooterViewHolder(view);
        }

        // Created once, from the context of the first parent that asks for a tile.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        View view = inflater.inflate(LayoutIds.call_grid_item, parent, false);

        // Example: a parent measured at 1500 px with a grid_spacing of 10 px gives 1500 / 3 - 20 =
        // 480. A parent not measured yet gives a value below zero, so the height is computed again
        // on the next tile creation.
        if (itemHeight <= 0) {
            int height = parent.getResources().getDimensionPixelSize(DimenIds.grid_spacing) * 2;
            itemHeight = (parent.getMeasuredHeight() / 3) - height;
        }

        return new RecordViewHolder(this, view);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterViewHolder) {
            LinearLayout view = (LinearLayout) holder.itemView;
            // Clearing the footer row first means rebinding it never adds the footer twice.
            view.removeAllViews();
            view.addView(((BaseActivity) view.getContext()).getFooterView());

        } else if (holder instanceof RecordViewHolder) {
            RecordViewHolder recordHolder = (RecordViewHolder) holder;
            // resetViews clears the previous record's text and avatar before the new record is
            // drawn or loaded, so a recycled tile shows nothing stale while it waits.
            recordHolder.setThumbnailSize(itemHeight);
            final CallRecord record = records.get(position);
            recordHolder.resetViews();
            if (record.loaded) {
                recordHolder.notifyRecord(record);
            } else {
                ImageLoader.getInstance(recordHolder.rowView.getContext()).load(recordHolder, record);
            }
        }
    }

    public void setRecords(List<CallRecord> list) {
        this.records.clear();
        this.records.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return records.get(position).getViewType();
    }

    private CallRecord getRecord(int position) {
        return records.get(position);
    }


    static class RecordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ListenerRef {
        private ImageView avatarView;
        private TextView titleView;
        private TextView detailView;
        private View rowView;
        private final RecordingRecyclerAdapter adapter;

        private WeakReference<ImageLoadCallback> imageTarget;

        RecordViewHolder(RecordingRecyclerAdapter adapter, View view) {
            super(view);
            this.adapter = adapter;
            rowView = view;
            avatarView = view.findViewById(ViewIds.grid_avatar_image);
            titleView = view.findViewById(ViewIds.grid_title_text);
            detailView = view.findViewById(ViewIds.grid_detail_text);

            rowView.setOnClickListener(this);
        }

        @Override
        public WeakReference<ImageLoadCallback> getListener() {
            return imageTarget;
        }

        @Override
        public void setListener(WeakReference<ImageLoadCallback> listener) {
            this.imageTarget = listener;
        }

        private void setAvatarDrawable(Drawable background) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                avatarView.setBackground(background);
            else
                avatarView.setBackgroundDrawable(background);
        }

        @Override
        public void notifyRecord(CallRecord data) {

            // The title falls back to the number when the name is empty. The detail line reads
            // "duration  |  date", with an icon for the call direction.
            String str = TextUtils.isEmpty(data.name) ? "".concat(data.number) : "".concat(data.name);
            titleView.setText(str);
            str = "".concat(data.duration).concat("  |  ").concat(data.date);
            detailView.setText(str);
            detailView.setCompoundDrawablesWithIntrinsicBounds(null, null, androidx.appcompat.content.res.AppCompatResources.getDrawable(detailView.getContext(), !data.incoming ? DrawableIds.ic_call_outgoing : DrawableIds.ic_call_received), null);

            // Background and bitmap are cleared first. Then a photo is shown if there is one;
            // otherwise avatarDrawable becomes the background, with the default avatar image on
            // top only when there is no name.
            setAvatarDrawable(null);
            avatarView.setImageBitmap(null);

            if (data.photo != null) {
                avatarView.setImageBitmap(data.photo);
            } else {
                setAvatarDrawable(data.avatarDrawable);
                if (TextUtils.isEmpty(data.name))
                    avatarView.setImageResource(DrawableIds.ic_default_avatar);
            }
        }

        void resetViews() {
            avatarView.setImageResource(DrawableIds.ic_default_avatar);
            titleView.setText("");
            detailView.setText("");
        }

        /**
         * The layout params are changed in place. Example: a height of 480 gives a 360 by 360
         * avatar.
         */
        void setThumbnailSize(int height) {
            rowView.getLayoutParams().height = height;
            avatarView.getLayoutParams().height = 3 * height / 4;
            avatarView.getLayoutParams().width = 3 * height / 4;
        }

        @Override
        public void onClick(View view) {
            // The position is read when the click happens, so it matches the tile's current slot.
            // It is sent as the "pos" extra next to the record in "call_data".
            final int position = getAdapterPosition();
            final CallRecord record = adapter.getRecord(position);
            Intent intent = new Intent(view.getContext(), CallPlayerActivity.class);
            intent.putExtra("call_data", record);
            intent.putExtra("pos", position);
            view.getContext().startActivity(intent);
            ((BaseActivity) view.getContext()).onPlayerLaunched();
        }
    }

    /**
     * A bare holder; onBindViewHolder fills its LinearLayout with the footer.
     */
    private static class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
