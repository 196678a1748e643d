/*
 * Backs a ListView of call recordings with two row kinds. View type 0 rows show one CallRecord
 * through a CallViewHolder, and any other type shows the activity's footer view inside a
 * container. setRecords fills the list, rebuilds the parallel selected array and reads how many
 * leading rows get a "new" badge. Rows whose record is not loaded yet are drawn at once and also
 * passed to ImageLoader, with the holder as the ListenerRef whose notifyRecord redraws from the
 * record at the holder's stored position. Selection lives in the public selected array, indexed by
 * list position, and must be rebuilt whenever the record count changes.
 */
package com.app.autocallrecorder.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.autocallrecorder.DrawableIds;
import com.app.autocallrecorder.LayoutIds;
import com.app.autocallrecorder.StringIds;
import com.app.autocallrecorder.ViewIds;
import com.app.autocallrecorder.activities.BaseActivity;
import com.app.autocallrecorder.listeners.ListenerRef;
import com.app.autocallrecorder.recordings.RecordingFragment;
import com.app.autocallrecorder.model.CallRecord;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder.utils.ImageLoadCallback;
import com.app.autocallrecorder.utils.ImageLoader;
import com.app.autocallrecorder.utils.Prefs;
import engine.app.analytics.AnalyticsKt;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CallListAdapter extends BaseAdapter {

    /**
     * Taken from the fragment at construction, so the fragment must already be attached. It is
     * used for the inflater, preferences, the ImageLoader instance and the footer view.
     */
    private final Activity activity;
    private final LayoutInflater inflater;
    private final RecordingFragment fragment;
    /**
     * The adapter's own list: setRecords copies entries into it instead of keeping the caller's
     * list. getRecords hands out this same list, so a caller that changes it must keep selected
     * the same length.
     */
    private List<CallRecord> records = new ArrayList<>();
    private boolean selectionMode = false;
    /**
     * One flag per record position. setRecords and removeRecord replace it with a fresh all-false
     * array, so its length matches records.size() after either call and earlier choices are
     * dropped.
     */
    public boolean[] selected;
    /**
     * Number of rows, counted from the top, that show the new badge. It is -1 until setRecords
     * runs, so no row is badged before the first load.
     */
    private int newCount = -1;
    /**
     * When true, setRecords sets newCount to 0, so no row is ever badged.
     */
    private final boolean hideNewCount;

    public CallListAdapter(RecordingFragment recordingFragment, boolean hideNewCount) {
        this.fragment = recordingFragment;
        this.activity = recordingFragment.getActivity();
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.hideNewCount = hideNewCount;
    }

    @Override
    public int getViewTypeCount() {
        // The call row serves view type 0 and the footer serves type 1. ListView recycling
        // requires getItemViewType to stay within 0 and 1.
        return 2;
    }

    /**
     * Only changes what getView draws. Visible rows update on the next notifyDataSetChanged, for
     * example through selectAll.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void selectAll(boolean checked) {
        // Needs setRecords to have run first, since that is where selected is allocated.
        Arrays.fill(selected, checked);
        notifyDataSetChanged();
    }

    public List<CallRecord> getRecords() {
        return records;
    }

    /**
     * Removing an entry shifts every later record up by one, so the flags are rebuilt empty
     * instead of shifted. Example: removing index 2 of 5 leaves 4 records and 4 false flags.
     */
    public void removeRecord(int position) {
        records.remove(position);
        selected = new boolean[records.size()];
        notifyDataSetChanged();
    }

    public void setRecords(List<CallRecord> records) {
        // Re-read from preferences on every load, under the key exactly as written. A stored 3
        // badges rows 0 to 2.
        this.newCount = hideNewCount ? 0 : Prefs.getInt(activity, "PREF_NOTICICATION_COUNT", 0);
        this.records.clear();
        this.records.addAll(records);
        this.selected = new boolean[this.records.size()];
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Each record picks its own layout: 0 draws a call row, and any other value draws the
        // footer.
        return records.get(position).getViewType();
    }

    @Override
    public int getCount() {
        return records != null ? records.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return records != null ? records.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // Ids are the positions themselves, so they change after removeRecord or setRecords.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A record of type 0 gets a call row, built new or reused. Any other type gets a footer
        // row.
        int type = getItemViewType(position);
        if (type == 0) {
            CallViewHolder holder = null;
            // A new row gets a holder stored as its tag, and a recycled row takes its holder from
            // the tag. A recycled view without a tag leaves holder null and is returned without
            // binding.
            if (view == null) {
                view = inflater.inflate(LayoutIds.call_list_item, null);
                holder = new CallViewHolder(view, fragment, this);
                view.setTag(holder);

            } else if (view.getTag() != null) {
                holder = (CallViewHolder) view.getTag();
            }

            if (holder == null) {
                return view;
            }

            // Holders move between positions as the list scrolls. The stored position is what
            // notifyRecord uses to find the record now in this slot.
            holder.setPosition(position);

            try {
                CallRecord record = records.get(position);
                if ((record.getViewType() == 0)) {
                    if (record.loaded) {
                        bindRecord(holder, record);
                    } else {
                        // A reused row shows this record (and tags its favorite) while it loads.
                        bindRecord(holder, record);
                        // Loaded or not, the row is filled at once so a reused row never shows its
                        // previous record. The favorite button is also tagged with this record
                        // while the image loads.
                        ImageLoader.getInstance(activity).load(holder, record);
                    }

                    // Example: with newCount 3, rows 0 to 2 show the badge and row 3 onward hide
                    // it. With newCount 0 or -1, no row shows it.
                    holder.newBadge.setVisibility(position < newCount ? View.VISIBLE : View.GONE);

                    if (selectionMode) {
                        holder.selectionBox.setVisibility(View.VISIBLE);
                        // Reads the flag for this position from the array that setRecords and
                        // removeRecord size to the list.
                        holder.selectionBox.setSelected(selected[position]);
                    } else {
                        // Clearing the selected state as well as hiding the box means a recycled
                        // row starts unselected the next time selection mode is shown.
                        holder.selectionBox.setSelected(false);
                        holder.selectionBox.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                // An error while binding one row is only logged and the view is still returned, so
                // the rest of the list keeps drawing.
                e.printStackTrace();
            }

        } else {

            // Footer rows store their container as the tag instead of a holder.
            LinearLayout container;
            if (view == null) {
                view = inflater.inflate(LayoutIds.list_footer, null);
                container = view.findViewById(ViewIds.footer_container);
                view.setTag(container);
            } else {
                container = (LinearLayout) view.getTag();
            }

            // Emptying the container first means rebinding the same row never adds the footer
            // twice.
            if (container.getChildCount() > 0) {
                container.removeAllViews();
            }

            // The hosting activity must be a BaseActivity for this cast to succeed.
            View footer = ((BaseActivity) activity).getFooterView();
            container.addView(footer);

        }
        return view;
    }

    /**
     * Fills every view of a call row from one record, for both getView and notifyRecord. It is
     * static, so it reaches resources through the holder's fragment.
     */
    private static void bindRecord(CallViewHolder holder, CallRecord record) {

        // tag record for the favorite button
        holder.favoriteButton.setTag(record);

        // The favorite icon follows record.favorite each time the row is bound, so a recycled row
        // shows the right state.
        if (record.favorite) {
            holder.favoriteButton.setBackground(holder.fragment.getResources().getDrawable(DrawableIds.ic_favorite_on));
        } else {
            holder.favoriteButton.setBackground(holder.fragment.getResources().getDrawable(DrawableIds.ic_favorite_off));
        }

        boolean isContactAvailable;
        // An empty number hides the number line and removes its icon. Otherwise the right-hand
        // icon is outgoing when incoming is false and received when it is true.
        if (TextUtils.isEmpty(record.number)) {
            holder.numberView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.numberView.setVisibility(View.GONE);
        } else {
            holder.numberView.setCompoundDrawablesWithIntrinsicBounds(0, 0, !record.incoming ? DrawableIds.ic_call_outgoing_small : DrawableIds.ic_call_received_small, 0);
            holder.numberView.setText("".concat(record.number));
            holder.numberView.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(record.subtitle)) {
            holder.subtitleView.setVisibility(View.GONE);
        } else {
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(record.subtitle);
        }

        // Whether the record has a name decides, further down, whether the photo view is hidden.
        if (TextUtils.isEmpty(record.name)) {
            holder.nameView.setVisibility(View.GONE);
            isContactAvailable = false;
        } else {
            holder.nameView.setVisibility(View.VISIBLE);
            isContactAvailable = true;
        }
        // The text is set even when the view is hidden. A null name becomes the text "null" but
        // stays invisible.
        holder.nameView.setText("" + record.name);

        holder.dateView.setText("" + record.date);
        holder.durationView.setText("" + record.duration);

        // The default avatar is set first so a reused row never keeps the previous photo. Without
        // a photo, bitmapView is hidden for named records and kept with the default image for
        // unnamed ones, and thumbnailView gets the record's avatarDrawable.
        holder.bitmapView.setImageResource(DrawableIds.ic_default_avatar);
        if (record.photo != null) {
            holder.bitmapView.setVisibility(View.VISIBLE);
            holder.bitmapView.setImageBitmap(record.photo);
        } else {
            if (isContactAvailable) {
                holder.bitmapView.setVisibility(View.GONE);
            } else {
                holder.bitmapView.setVisibility(View.VISIBLE);
            }
            holder.thumbnailView.setImageDrawable(record.avatarDrawable);
        }
    }

    /**
     * Holds one call row's views and the position it is bound to. It also serves as that row's
     * image-load listener and as the click handler for its favorite button.
     */
    public static class CallViewHolder implements ListenerRef, View.OnClickListener {
        ImageView thumbnailView;
        ImageView bitmapView;
        public View selectionBox;
        TextView nameView;
        TextView subtitleView;
        TextView dateView;
        TextView durationView;
        TextView numberView;
        public View newBadge;
        ImageView favoriteButton;

        /**
         * used to get the current item from adapter
         */
        private final CallListAdapter adapter;
        private final RecordingFragment fragment;
        private int position;

        /**
         * Stored as a weak reference, so the holder does not keep the callback alive. It is read
         * and written through the ListenerRef methods.
         */
        private WeakReference<ImageLoadCallback> imageTarget;

        CallViewHolder(View view, RecordingFragment fragment, CallListAdapter adapter) {

            this.fragment = fragment;
            this.adapter = adapter;

            nameView = view.findViewById(ViewIds.name_text);
            selectionBox = view.findViewById(ViewIds.selection_view);
            thumbnailView = view.findViewById(ViewIds.avatar_image);
            bitmapView = view.findViewById(ViewIds.photo_image);
            dateView = view.findViewById(ViewIds.date_text);
            durationView = view.findViewById(ViewIds.duration_text);
            subtitleView = view.findViewById(ViewIds.subtitle_text);
            numberView = view.findViewById(ViewIds.number_text);
            TextView deleteView = view.findViewById(ViewIds.delete_text);
            newBadge = view.findViewById(ViewIds.new_badge);

            favoriteButton = view.findViewById(ViewIds.favorite_button);
            // The record that gets toggled comes from the button's tag, which bindRecord sets.
            favoriteButton.setOnClickListener(this);

        }

        @Override
        public WeakReference<ImageLoadCallback> getListener() {
            return imageTarget;
        }

        @Override
        public void setListener(WeakReference<ImageLoadCallback> listener) {
            this.imageTarget = listener;
        }

        @Override
        public void notifyRecord(CallRecord info) {
            // The passed record is not used: the row is redrawn from the adapter's record at the
            // stored position. A late callback for a holder that has since moved therefore draws
            // the holder's current record.
            final Object item = adapter.getItem(position);
            if (item instanceof CallRecord) {
                final CallRecord record = (CallRecord) item;
                if ((record.getViewType() == 0)) {
                    bindRecord(this, record);
                }
            }
        }

        public void setPosition(int position) {
            this.position = position;
        }


        @Override
        public void onClick(View view) {

            // Only the favorite button is wired to this listener, so only its clicks pass this
            // check.
            if (view.getId() == this.favoriteButton.getId()) {
                Object obj = this.favoriteButton.getTag();
                if (obj instanceof CallRecord) {
                    CallRecord record = (CallRecord) obj;

                    // The icon changes only when AppUtils.setFavorite reports success, and a
                    // failure shows the update-failed message instead. Removing a favorite shows
                    // no confirmation, while adding one shows "added to favorites".
                    if (record.favorite) {
                        AnalyticsKt.logEventWithValue(view.getContext(), "FavoriteButtonNotSelected", "Favorite_Button_not_Selected");
                        if (AppUtils.setFavorite(record, false))
                            this.favoriteButton.setBackground(this.fragment.getResources().getDrawable(DrawableIds.ic_favorite_off));
                        else
                            ((BaseActivity) view.getContext()).showMessage(view, view.getContext().getResources().getString(StringIds.favorite_update_failed));
                    } else {
                        AnalyticsKt.logEventWithValue(view.getContext(), "FavoriteButtonSelected", "Favorite_Button_Selected");
                        if (AppUtils.setFavorite(record, true)) {
                            this.favoriteButton.setBackground(this.fragment.getResources().getDrawable(DrawableIds.ic_favorite_on));
                            ((BaseActivity) view.getContext()).showMessage(view, view.getContext().getResources().getString(StringIds.added_to_favorites));
                        } else {
                            ((BaseActivity) view.getContext()).showMessage(view, view.getContext().getResources().getString(StringIds.favorite_update_failed));
                        }
                    }
                }
            }

        }
    }

}
