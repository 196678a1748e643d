/*
 * Backs a list of recordings that has two row kinds. Type 0 rows show a CallRecord's details, with
 * a checkbox in selection mode, and all other rows show an emptied result container. Records not
 * yet loaded go to ImageLoader together with their row holder, and the holder's notifyRecord
 * removes a loaded record whose number differs from filterNumber and then redraws. Selection is
 * kept in the selected array, indexed by position and rebuilt all false whenever the list changes.
 * Row taps reach the StateListener with the row position.
 */
package app.recordings.list;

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
import com.app.autocallrecorder.ViewIds;
import com.app.autocallrecorder.listeners.ListenerRef;
import com.app.autocallrecorder.model.CallRecord;
import com.app.autocallrecorder.utils.ImageLoadCallback;
import com.app.autocallrecorder.utils.ImageLoader;
import app.recording.callback.RecordingBase;
import app.recording.callback.StateListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecordListAdapter extends BaseAdapter {

    private ArrayList<RecordingBase> items;
    private Context context;
    private LayoutInflater inflater;
    public int checkedCount;
    /**
     * The count that getCheckedCount reports. Only selectAll sets it, either to the full array
     * length or to 0.
     */
    public int selectedTotal = 0;
    private boolean selectionMode = false;
    public String filterNumber;
    /**
     * One flag per item, read by position in bindViewHolder, so its length must track items. The
     * constructor, setItems and notifyRecord each rebuild it with every flag false.
     */
    public boolean[] selected;
    private ArrayList<RecordingBase> pendingItems = new ArrayList<RecordingBase>();
    StateListener controller;
    private  Callback listener;



    public RecordListAdapter(Context context, ArrayList<RecordingBase> items, String filterNumber,StateListener controller) {
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        // The list is kept by reference, not copied, so setItems later clears and refills the
        // caller's own list.
        this.selected = new boolean[items.size()];
        this.filterNumber = filterNumber;
        this.controller = controller;
    }
    /**
     * Holds one type-0 row's views and the position it was last bound to. As a ListenerRef it can
     * also hold a weak image-load callback.
     */
    public static class ViewHolder implements ListenerRef, View.OnClickListener {

        private final RecordListAdapter owner;
        private WeakReference<ImageLoadCallback> listenerRef;
        TextView nameText;
        public CheckBox checkBox;
        ImageView selectIcon;
        TextView titleText,subtitleText,countText,dateText,durationText;
        ImageView typeIcon,actionButton;
        LinearLayout actionsLayout;
        public View separator;
        /**
         * Set on every bind, so after a row is recycled notifyRecord looks up the item that row
         * shows now.
         */
        private int position;

        @Override
        public WeakReference<ImageLoadCallback> getListener() {
            return listenerRef;
        }

        @Override
        public void setListener(WeakReference<ImageLoadCallback> listenerRef) {
            this.listenerRef = listenerRef;
        }

        ViewHolder(View v, RecordListAdapter adapter) {
            owner = adapter;

            nameText = v.findViewById(ViewIds.name_text);
            checkBox = v.findViewById(ViewIds.check_box);
            ImageView playIcon = v.findViewById(ViewIds.play_icon);
            ImageView shareIcon = v.findViewById(ViewIds.share_icon);
            dateText = v.findViewById(ViewIds.date_text);
            durationText = v.findViewById(ViewIds.duration_text);
            subtitleText = v.findViewById(ViewIds.subtitle_text);
            titleText = v.findViewById(ViewIds.title_text);
            selectIcon = v.findViewById(ViewIds.select_icon);
            countText = v.findViewById(ViewIds.count_text);
            separator = v.findViewById(ViewIds.separator);
            actionsLayout = v.findViewById(ViewIds.actions_layout);
            typeIcon = v.findViewById(ViewIds.type_icon);
            actionButton = v.findViewById(ViewIds.action_button);

        }

        @Override
        public void onClick(View view) {


        }

        /**
         * Acts only when the row's current item is a type-0 CallRecord. The record passed in may
         * be a different object from that item, and removal matches it with equals.
         */
        @Override public void notifyRecord(CallRecord loadedRecord) {
            Object item = owner.getItem(position);
            if (item != null && item instanceof CallRecord) {
                CallRecord callRecord = (CallRecord) item;
                if (callRecord.getViewType() == 0) {
                    // Rows load on two threads in any order: a loaded record of another number
                    // leaves the list, the others are redrawn with their details
                    if (!loadedRecord.number.equals(owner.filterNumber) && owner.items.remove(loadedRecord)) {
                        // Positions shift after a removal, so every flag is reset. For example,
                        // removing one of 5 items leaves 4 flags, all false.
                        owner.checkedCount = owner.items.size();
                        owner.selected = new boolean[owner.items.size()];
                    }
                    // Redraws even when nothing was removed, so that the freshly loaded details
                    // appear.
                    owner.notifyDataSetChanged();
                    Log.d("TAG", "updateData1: " + owner.items.size() + "," + position);
                }
            }
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }



    /**
     * Reports the position to the controller with false. The selected flags are not changed here.
     */
    private void setItemChecked(final int position, View selectIcon) {
        controller.onStateChanged(position, false);

    }

    /**
     * Only CallRecord items are bound; a row for any other item keeps whatever it showed before.
     */
    private void bindViewHolder(ViewHolder holder, RecordingBase item, final int position, View rowView) {
        Log.d("hihsdhg", "Hello onUpdateViewHolderData >> 001");
        if (item instanceof CallRecord) {
            CallRecord callRecord = (CallRecord) item;
            Log.d("hihsdhg", "Hello onUpdateViewHolderData >> 001" + callRecord.number);
            // A loaded record fills the row at once. Otherwise the loader receives the holder and
            // the record.
            if (callRecord.loaded) {
                bindCallData(holder, callRecord, listener);
            } else {
                ImageLoader.getInstance(context).load(holder, callRecord);
            }

            if (selectionMode) {
                Log.d("hihsdhg", "Hello onUpdateViewHolderData >> 002" + " size:" + items.size());
                holder.actionsLayout.setVisibility(View.INVISIBLE);
                holder.checkBox.setVisibility(View.VISIBLE);
                // Requires selected to have at least position + 1 entries.
                holder.checkBox.setChecked(selected[position]);

            } else {


                Log.d("hihsdhg", "Hello onUpdateViewHolderData >> 003");

                // Leaving selection mode unticks and hides the box, so a recycled row shows no
                // stale tick.
                holder.checkBox.setChecked(false);
                holder.checkBox.setVisibility(View.GONE);
                holder.actionsLayout.setVisibility(View.VISIBLE);

            }
            // Both listeners are set again on every bind and capture the current position, so a
            // recycled row reports the right index.
            holder.selectIcon.setOnClickListener(view -> {
                setItemChecked(position,view);
            });
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // The action button reports true and the select icon reports false, so the
                    // controller can tell the two taps apart.
                    controller.onStateChanged(position, true);
                }
            });
        }
    }

    /**
     * Every view is set visible or gone in both branches, so a recycled row keeps no state from
     * its previous record.
     */
    private static void bindCallData(ViewHolder holder, CallRecord record, Callback callback) {

        if (TextUtils.isEmpty(record.note))
            holder.titleText.setVisibility(View.GONE);
        else {
            holder.titleText.setText(record.note);
            holder.titleText.setVisibility(View.VISIBLE);
        }

        if (record.favorite) {
            holder.typeIcon.setImageResource(DrawableIds.flagged_icon);
        } else {
            holder.typeIcon.setImageResource(DrawableIds.unflagged_icon);
        }
        holder.subtitleText.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(record.subtitle)) {
            holder.subtitleText.setVisibility(View.GONE);
        } else {
            holder.subtitleText.setVisibility(View.VISIBLE);
            holder.subtitleText.setText(record.subtitle);
        }
        // Without a name the number is shown instead
        if (TextUtils.isEmpty(record.name)) {
            holder.nameText.setVisibility(View.GONE);
            holder.countText.setVisibility(View.VISIBLE);
        } else {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.countText.setVisibility(View.GONE);

        }
        // Both the number and the name are always written, even the one that is hidden.
        holder.countText.setText(String.valueOf(record.number));
        holder.nameText.setText(record.name + "");
        holder.dateText.setText(record.date + "");
        holder.durationText.setText(record.duration + "");
    }

    /**
     * Does not redraw; rows change on the next getView, for example after selectAll or setItems.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    /**
     * Example: with 7 items, selectAll(true) sets all 7 flags and selectedTotal becomes 7, and
     * selectAll(false) makes it 0.
     */
    public void selectAll(boolean checked) {
        Arrays.fill(selected, checked);
        Log.d("TAG", "fillCheckbox: " + pendingItems.size());
        selectedTotal = checked ? selected.length : 0;
        notifyDataSetChanged();
    }

    public int getCheckedCount() {
        return selectedTotal;
    }

    public List<RecordingBase> getItems() {
        return items;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public Object getItem(int position) {
        Log.d("AppListAdaptorNew","Acr Test getItem..."+items+"  "+position);
        // An index past the end gives null instead of throwing; with 3 items, position 3 returns
        // null.
        if (items == null || items.isEmpty() || position > items.size() - 1) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // The type decides both the layout and what the tag holds: a ViewHolder for type 0 and the
        // result LinearLayout otherwise. The list recycles views per type, so the cast matches.
        int rowType = getItemViewType(position);
        ViewHolder holder = null;
        LinearLayout resultContainer = null;
        if (rowType == 0) {
            if (v == null) {
                v = inflater.inflate(LayoutIds.record_list_item, null);
                holder = new ViewHolder(v, this);
                v.setTag(holder);
            } else {
                if (v.getTag() != null) {
                    holder = (ViewHolder) v.getTag();
                }
            }
            // A recycled type-0 view without a tag is returned unbound.
            if (holder == null) {
                return v;
            }
            holder.setPosition(position);
            bindViewHolder(holder, items.get(position), position, v);

        } else {
            if (v == null) {
                v = inflater.inflate(LayoutIds.record_list_result, null);
                resultContainer = v.findViewById(ViewIds.result_container);
                v.setTag(resultContainer);
            } else {
                resultContainer = (LinearLayout) v.getTag();
            }
            // The result container is emptied every time, so these rows always show no children.
            if (resultContainer.getChildCount() > 0) {
                resultContainer.removeAllViews();
            }
        }
        return v;
    }
    /**
     * Every selection flag is reset to false for the new list.
     */
    public void setItems(List<RecordingBase> update) {
        // update may be items itself (the fragment's list), so it is copied before the clear
        List<RecordingBase> copy = new ArrayList<>(update);
        items.clear();
        items.addAll(copy);
        selected = new boolean[items.size()];
        notifyDataSetChanged();
    }

    interface Callback {
    }




}
