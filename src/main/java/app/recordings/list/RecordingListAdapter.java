/*
 * Feeds a ListView with recorded calls, plain recordings and banner rows. loadItems replaces the
 * item list, lets RecordManager prepare it and resizes the selection flags. getView then picks a
 * row layout from each item's view type and hands recording rows to bindItem. bindItem fills a
 * RecordingViewHolder through bindRecording for CallRecord items or bindAudioFile for the others.
 * Call records not loaded yet also go to ImageLoader, which later reaches the holder's
 * notifyRecord to rebind the item at the holder's current position, and the holder toggles a
 * record's favorite flag from its favorite button.
 */
package app.recordings.list;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.autocallrecorder.DrawableIds;
import com.app.autocallrecorder.LayoutIds;
import com.app.autocallrecorder.StringIds;
import com.app.autocallrecorder.ViewIds;
import com.app.autocallrecorder.activities.BaseActivity;
import com.app.autocallrecorder.listeners.ListenerRef;
import com.app.autocallrecorder.model.CallRecord;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder.utils.ImageLoadCallback;
import com.app.autocallrecorder.utils.ImageLoader;
import com.app.autocallrecorder.utils.Prefs;
import com.app.dashboardnew.drive.DriveFragment2;

import app.fragment.RecordingListFragment;
import app.recorder.RecordManager;
import app.recording.callback.RecordingBase;
import app.recording.model.RecordingInfo;

import engine.app.analytics.AnalyticsKt;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class RecordingListAdapter extends BaseAdapter {

    /**
     * Static, so every adapter shares one formatter with the default locale; "dd MMM" turns a
     * timestamp into a day and short month, such as "05 Mar".
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM");
    /**
     * Only read when a row is bound, so a change shows after the next notifyDataSetChanged.
     */
    private boolean selectionMode = false;
    /**
     * The same list instance is kept for the adapter's life; loadItems clears and refills it, and
     * getItems hands out this live list.
     */
    private List<RecordingBase> items = new ArrayList<>();
    private final Activity activity;
    private final LayoutInflater inflater;
    /**
     * One flag per item, indexed by list position and read by bindItem in selection mode; it stays
     * null until loadItems or removeItem allocates it.
     */
    public boolean[] selected;
    private final RecordingListFragment fragment;
    /**
     * When true, loadItems sets notificationCount to 0, so no row shows its divider.
     */
    private final boolean notificationsDisabled;

    /**
     * The fragment must already be attached, because the activity taken here is used at once for
     * the inflater and later cast to BaseActivity for banners.
     */
    public RecordingListAdapter(RecordingListFragment fragment, boolean notificationsDisabled) {
        this.fragment = fragment;
        activity = fragment.getActivity();

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.notificationsDisabled = notificationsDisabled;
    }

    /**
     * Rows whose item type is not 0 are left as they are. A CallRecord that is not loaded yet is
     * bound with what it has (a reused row keeps nothing of its last record), then goes to
     * ImageLoader together with its holder, and the holder binds it again in notifyRecord.
     */
    private void bindItem(final RecordingViewHolder holder, RecordingBase item, int position, View rowContainer) {
        Log.d("hihsdhg", "Hello onUpdateViewHolderData >> 001");
        if (item instanceof CallRecord) {
            CallRecord callRecord = (CallRecord) item;
            if (callRecord.getViewType()  == 0) {
                if (callRecord.loaded) {
                    bindRecording(holder, callRecord);
                } else {
                    bindRecording(holder, callRecord);
                    ImageLoader.getInstance(activity).load(holder, callRecord);
                }

                // The divider marks the first notificationCount rows; with a count of 3, positions
                // 0, 1 and 2 show it and position 3 onward hide it.
                holder.rowDivider.setVisibility(position < notificationCount ? View.VISIBLE : View.GONE);
                if (selectionMode) {
                    Log.d("hihsdhg", "Hello onUpdateViewHolderData >> 002");
                    // INVISIBLE keeps the details' layout space while the checkbox is shown, so
                    // row height does not change when selection mode toggles.
                    holder.detailsLayout.setVisibility(View.INVISIBLE);
                    holder.selectBox.setVisibility(View.VISIBLE);
                    holder.selectBox.setChecked(selected[position]);
                } else {
                    Log.d("hihsdhg", "Hello onUpdateViewHolderData >> 003");
                    // Unchecking before hiding leaves no stale check on a recycled row when
                    // selection mode turns on again.
                    holder.selectBox.setChecked(false);
                    holder.selectBox.setVisibility(View.GONE);
                    holder.detailsLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (item instanceof RecordingBase){
            // Any item that is not a CallRecord is bound as a RecordingInfo.
            RecordingInfo recordingInfo = (RecordingInfo) item;
            if (recordingInfo.getViewType() == 0) {
                if (recordingInfo != null){
                    bindAudioFile(holder, recordingInfo, rowContainer);
                    holder.rowDivider.setVisibility(position < notificationCount ? View.VISIBLE : View.GONE);
                    if (selectionMode) {
                        Log.d("hihsdhg", "Hello onUpdateViewHolderData >> 004");
                        holder.detailsLayout.setVisibility(View.INVISIBLE);
                        holder.selectBox.setVisibility(View.VISIBLE);
                        holder.selectBox.setChecked(selected[position]);
                    } else {
                        Log.d("hihsdhg", "Hello onUpdateViewHolderData >> 005");
                        holder.selectBox.setChecked(false);
                        holder.selectBox.setVisibility(View.GONE);
                        holder.detailsLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

        }


    }

    /**
     * Static so that the holder's notifyRecord can rebind without the adapter. The favorite
     * background changes only while the fragment is attached; a detached row keeps the drawable it
     * had before.
     */
    private static void bindRecording(final RecordingViewHolder holder, final CallRecord cr) {
        // The tag carries the bound record to onClick, which acts only when it is a CallRecord.
        holder.favoriteButton.setTag(cr);
        if (cr.favorite && holder.fragment.getActivity() != null) {
            holder.favoriteButton.setBackground(holder.fragment.getActivity().getResources().getDrawable(DrawableIds.ic_favorite_on));
        } else if (!cr.favorite && holder.fragment.getActivity() != null) {
            holder.favoriteButton.setBackground(holder.fragment.getActivity().getResources().getDrawable(DrawableIds.ic_favorite_off));
        }
        // Drive lists never show the favorite button, matching the holder's constructor.
        if (holder.fragment != null && holder.fragment instanceof DriveFragment2) {
            holder.favoriteButton.setVisibility(View.GONE);
        } else if (holder.fragment != null) {
            holder.favoriteButton.setVisibility(View.VISIBLE);
        }
        // A note appears wrapped in parentheses, so a note of "work" reads "(work)".
        if (TextUtils.isEmpty(cr.note)) {
            holder.noteText.setVisibility(View.GONE);
        } else {
            holder.noteText.setText("(" + cr.note + ")");
            holder.noteText.setVisibility(View.VISIBLE);
        }
        if (cr.incoming) {
            holder.callTypeIcon.setImageResource(DrawableIds.ic_call_incoming);
        } else {
            holder.callTypeIcon.setImageResource(DrawableIds.ic_call_outgoing);
        }
        holder.subtitleText.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(cr.subtitle)) {
            holder.subtitleText.setVisibility(View.GONE);
        } else {
            holder.subtitleText.setVisibility(View.VISIBLE);
            holder.subtitleText.setText(cr.subtitle);
        }

        // Show the contact name when there is one, otherwise the number
        boolean displayName = true;
        // displayName also decides below whether the contact image is hidden when there is no
        // photo.
        if (TextUtils.isEmpty(cr.name)) {
            displayName = false;
            holder.nameText.setVisibility(View.GONE);
            holder.numberText.setVisibility(View.VISIBLE);
        } else {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.numberText.setVisibility(View.GONE);
        }

        // Concatenating with "" turns each field into a String for setText whatever its type; both
        // texts are set even though one of them is hidden.
        holder.numberText.setText(cr.number + "");
        holder.nameText.setText(cr.name + "");

        holder.durationText.setText(cr.duration + "");
        holder.dateText.setText(cr.date + "");

        // The default image is set first so a recycled row never keeps the previous record's
        // photo; a photo then replaces it.
        holder.contactImage.setImageResource(DrawableIds.ic_contact_default);
        if (cr.photo != null) {
            holder.contactImage.setVisibility(View.VISIBLE);
            holder.contactImage.setImageBitmap(cr.photo);
        } else {
            // Without a photo, a named contact shows no image, while a number-only row shows the
            // default one.
            if (displayName) {
                holder.contactImage.setVisibility(View.GONE);
            } else {
                holder.contactImage.setVisibility(View.VISIBLE);
            }
            holder.iconImage.setImageResource(DrawableIds.ic_contact_default);
        }
    }

    /**
     * Binds a plain recording. durationText shows the "dd MMM" date and dateText shows the time
     * from AppUtils.formatTime. These rows have no favorite, subtitle, note or call direction.
     */
    private static void bindAudioFile(final RecordingViewHolder holder, final RecordingInfo cr, View rowContainer) {
        // Tagging the button with a RecordingInfo makes onClick return early for this row.
        holder.favoriteButton.setTag(cr);
        holder.favoriteButton.setVisibility(View.GONE);
        holder.subtitleText.setVisibility(View.GONE);
        holder.numberText.setVisibility(View.GONE);
        holder.noteText.setVisibility(View.GONE);
        // Clears the incoming or outgoing icon a recycled call row may have left.
        holder.callTypeIcon.setImageDrawable(null);
        if (TextUtils.isEmpty(cr.getName())) {
            holder.nameText.setVisibility(View.GONE);
        } else {
            holder.nameText.setVisibility(View.VISIBLE);
        }
        // Text is set even when the name is empty and the view hidden.
        holder.nameText.setText(cr.getName() + "");
        // format receives the timestamp as a Number, which the formatter reads as milliseconds
        // since the epoch.
        holder.durationText.setText(dateFormat.format(cr.getLastModified()) + "");
        holder.dateText.setText(AppUtils.formatTime(new Date(cr.getLastModified())) + "");
        holder.contactImage.setVisibility(View.VISIBLE);
        holder.iconImage.setVisibility(View.VISIBLE);

        holder.contactImage.setImageResource(DrawableIds.ic_recording_contact);
        holder.iconImage.setImageResource(DrawableIds.ic_recording_icon);
    }

    /**
     * Does not refresh the list; the caller must call notifyDataSetChanged for rows to switch
     * between checkbox and details.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    /**
     * Needs selected to exist, so loadItems or removeItem must have run first.
     */
    public void selectAll(boolean select) {
        Arrays.fill(selected, select);
        notifyDataSetChanged();
    }

    public List<RecordingBase> getItems() {
        return items;
    }

    /**
     * Allocating a new array clears every selection, not just the removed row's.
     */
    public void removeItem(int position) {
        items.remove(position);
        selected = new boolean[items.size()];
        notifyDataSetChanged();
    }

    /**
     * Starts at -1, so before the first loadItems no position is below it and no divider shows.
     */
    private int notificationCount = -1;

    /**
     * Must run on the UI thread, since it changes the list and calls notifyDataSetChanged.
     */
    public void loadItems(List<RecordingBase> records) {
        notificationCount = notificationsDisabled ? 0 : Prefs.getInt(activity, "PREF_NOTICICATION_COUNT", 0);
        items.clear();
        items.addAll(records);

        for (RecordingBase base : items) {
            System.out.println("RecordedFragmentnew.onCombineRecordingLoaded adaptor     "+base);
            if (base instanceof CallRecord){
                CallRecord record = (CallRecord) base;
                System.out.println("RecordedFragmentnew.onCombineRecordingLoaded adaptor 111 "+record.name +"  "+record.duration+"  "+record.loaded);
            }else {
                System.out.println("RecordedFragmentnew.onCombineRecordingLoaded adaptor "+base);
            }
        }

        // prepareList runs on the adapter's own list after the copy, so whatever it does to the
        // list is what the rows show.
        RecordManager.getInstance().prepareList(items);

        for (RecordingBase base : items) {
            System.out.println("RecordedFragmentnew.onCombineRecordingLoaded adaptor new    "+base);
            if (base instanceof CallRecord){
                CallRecord record = (CallRecord) base;
                System.out.println("RecordedFragmentnew.onCombineRecordingLoaded adaptor new 111 "+record.name +"  "+record.duration+"  ");
            }else {
                System.out.println("RecordedFragmentnew.onCombineRecordingLoaded adaptor new 12 "+base);
            }
        }

        // Sized after prepareList so it matches the final item count, with every flag false.
        selected = new boolean[items.size()];
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // items is never reassigned, so this is the list size.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        Log.d("AppListAdaptorNew","Acr Test getItem..."+items + "  "+position);
        // Returns null on an empty list or a position past the end. notifyRecord relies on this
        // when a holder outlives its row.
        return items != null && (!items.isEmpty() && position <= items.size() - 1) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when an item is removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires each getItemViewType result to be 0 or 1 here: 0 for a recording row,
        // 1 for a banner.
        return 2;
    }

    @Override
    public int getItemViewType(int position) { return items.get(position).getViewType();}

    @Override
    public View getView(int position, View rowContainer, ViewGroup parent) {
        // The view type chooses both the layout and how a recycled rowContainer's tag is read,
        // since ListView only recycles rows of the same type.
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            RecordingViewHolder holder = null;
            if (rowContainer == null) {
                // Inflating with a null parent means the layout's root parameters are not applied
                // from the list.
                rowContainer = inflater.inflate(LayoutIds.item_recording, null);
                holder = new RecordingViewHolder(rowContainer, fragment, this);
                rowContainer.setTag(holder);
            } else {
                if (rowContainer.getTag() != null) {
                    holder = (RecordingViewHolder) rowContainer.getTag();
                }
            }

            // A recycled row without a holder tag is returned unbound.
            if (holder == null) {
                return rowContainer;
            }

            // The position is stored before binding so that a later notifyRecord reads the item
            // this row now shows.
            holder.setPosition(position);
            bindItem(holder, items.get(position), position, rowContainer);
            return rowContainer;
        } else {
            // Any other view type hosts the activity's banner view
            LinearLayout holder;
            if (rowContainer == null) {
                rowContainer = inflater.inflate(LayoutIds.item_banner, null);
                holder = rowContainer.findViewById(ViewIds.ll_banner);
                rowContainer.setTag(holder);
            } else {
                holder = (LinearLayout) rowContainer.getTag();
            }

            // A recycled banner row drops its old child before the activity's banner view is added
            // again.
            if (holder.getChildCount() >0){
                holder.removeAllViews();
            }

            // The host activity must be a BaseActivity, since the cast happens for every banner
            // row.
            holder.addView(((BaseActivity) activity).getBannerView());
            return rowContainer;
        }
    }

    /**
     * Looks up its views once per inflated row and serves as the ImageLoader callback target
     * through ListenerRef, keeping the position of the row it is bound to.
     */
    public static class RecordingViewHolder implements ListenerRef, View.OnClickListener {
        TextView nameText;
        TextView dateText;
        ImageView contactImage;
        ImageView iconImage;
        TextView durationText;
        ImageView favoriteButton;
        ImageView callTypeIcon;
        LinearLayout detailsLayout;
        TextView subtitleText;
        TextView noteText;
        TextView numberText;
        TextView headerText;
        public CheckBox selectBox;
        private int position;
        private final RecordingListFragment fragment;
        public View rowDivider;
        /**
         * Stores the weak reference handed in through setListener and returns it unchanged; the
         * holder never creates one itself.
         */
        private WeakReference<ImageLoadCallback> listenerRef;
        private final RecordingListAdapter adapter;

        RecordingViewHolder(View rowContainer, RecordingListFragment fragment, RecordingListAdapter adapter) {
            this.fragment = fragment;
            this.adapter = adapter;
            nameText = rowContainer.findViewById(ViewIds.tv_name);
            selectBox = rowContainer.findViewById(ViewIds.cb_select);
            iconImage = rowContainer.findViewById(ViewIds.iv_icon);
            contactImage = rowContainer.findViewById(ViewIds.iv_contact);
            durationText = rowContainer.findViewById(ViewIds.tv_duration);
            dateText = rowContainer.findViewById(ViewIds.tv_date);
            subtitleText = rowContainer.findViewById(ViewIds.tv_subtitle);
            noteText = rowContainer.findViewById(ViewIds.tv_note);
            headerText = rowContainer.findViewById(ViewIds.tv_header);
            numberText = rowContainer.findViewById(ViewIds.tv_number);
            rowDivider = rowContainer.findViewById(ViewIds.row_divider);
            detailsLayout = rowContainer.findViewById(ViewIds.ll_details);
            callTypeIcon = rowContainer.findViewById(ViewIds.iv_call_type);
            favoriteButton = rowContainer.findViewById(ViewIds.iv_favorite);
            favoriteButton.setOnClickListener(this);
            // Drive lists get the drive header text and a hidden favorite button from the moment
            // the row is created.
            boolean isDriveList = fragment instanceof DriveFragment2;
            Log.d("ViewHolder","Test ViewHolder..."+isDriveList+"  ");
            if (isDriveList) {
                headerText.setText(headerText.getResources().getString(StringIds.drive_recordings));
                favoriteButton.setVisibility(View.GONE);
            }
        }

        @Override
        public WeakReference<ImageLoadCallback> getListener() {
            return listenerRef;
        }

        @Override
        public void setListener(WeakReference<ImageLoadCallback> listener) {
            listenerRef = listener;
        }

        @Override
        public void notifyRecord(CallRecord callRecord) {
            // The passed record is not used; the item is read again at the current position, so if
            // the row was recycled for another item, that item is bound, and a position past the
            // end gives null and no rebind.
            Object result = adapter.getItem(position);
            if (result != null && result instanceof CallRecord) {
                CallRecord record = (CallRecord) result;
                if (record.getViewType()  == 0) {
                    bindRecording(this, record);
                }
            }
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // The listener is set only on favoriteButton, so this check always matches for clicks
            // the holder receives.
            if (view.getId() == favoriteButton.getId()) {
                Object object = favoriteButton.getTag();
                if (!(object instanceof CallRecord)) return;

                CallRecord callRecord = (CallRecord) object;
                // The new state is the opposite of the record's current flag; the icon changes
                // only when AppUtils.setFavorite reports success.
                if (callRecord.favorite) {
                    // Clearing a favorite shows no message on success, only on failure.
                    AnalyticsKt.logEventWithValue(view.getContext(), "FavoriteButtonNotSelected","Favorite_Button_not_Selected");
                    if (AppUtils.setFavorite(callRecord, false)) {
                        favoriteButton.setBackground(fragment.getResources().getDrawable(DrawableIds.ic_favorite_off));
                    } else {
                        ((BaseActivity) view.getContext()).showMessage(view, view.getContext().getResources().getString(StringIds.favorite_update_failed));
                    }
                } else {
                    // Adding a favorite logs its own event and confirms with a message on success.
                    AnalyticsKt.logEventWithValue(view.getContext(), "FavoriteButtonSelected","Favorite_Button_Selected");
                    if (AppUtils.setFavorite(callRecord, true)) {
                        favoriteButton.setBackground(fragment.getResources().getDrawable(DrawableIds.ic_favorite_on));
                        ((BaseActivity) view.getContext()).showMessage(view, view.getContext().getResources().getString(StringIds.added_to_favorites));
                    } else {
                        ((BaseActivity) view.getContext()).showMessage(view, view.getContext().getResources().getString(StringIds.favorite_update_failed));
                    }
                }
            }
        }
    }
}
