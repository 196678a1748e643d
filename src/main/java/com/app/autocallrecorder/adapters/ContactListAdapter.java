/*
 * Backs a ListView of contacts, each with a selection flag, and keeps a running count of how many
 * are selected. setContacts takes the caller's list and resets the count to 0. setItemChecked and
 * toggleItem change one flag and adjust the count, limited to between 0 and the list size, while
 * selectAll and clearSelection rewrite every flag. getView shows the name, the number, a round
 * letter avatar and a highlight on selected items, and caches each avatar by name plus number so
 * it is built only once.
 */
package com.app.autocallrecorder.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.app.autocallrecorder.ColorRes;
import com.app.autocallrecorder.LayoutIds;
import com.app.autocallrecorder.ViewIds;
import com.app.autocallrecorder.model.ContactItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContactListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater = null;
    /**
     * A single field reused for whichever row getView is binding; it keeps no state between calls.
     */
    private ContactViewHolder holder;
    private ArrayList<ContactItem> contacts;
    private ColorGenerator avatarBuilder = ColorGenerator.MATERIAL;
    private TextDrawable.IBuilder avatarGenerator;
    private int selectedCount = 0;
    /**
     * Keyed by name joined to number, so "Ann" and "555" give "Ann555". A null name gives
     * "null555". Contacts whose parts join to the same string share one avatar.
     */
    private Map<String, TextDrawable> avatarCache;

    public ContactListAdapter(Context context) {

        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.avatarGenerator = TextDrawable.builder().round();
        this.avatarCache = new HashMap<>();
        this.selectedCount = 0;

    }

    public static class ContactViewHolder {
        View selectionView;
        View highlightView;
        TextView nameView;
        TextView numberView;
        ImageView avatarView;
        ImageView iconView;

    }

    /**
     * Rewrites every flag and redraws. The count is handled separately, through setSelectedCount.
     */
    public void selectAll(boolean checked) {
        for (ContactItem c : contacts) {
            c.selected = checked;
        }
        notifyDataSetChanged();
    }

    public int getSelectedCount() {

        return selectedCount;
    }

    public void clearSelection(){
        selectedCount = 0;
        for (ContactItem c : contacts) {
            c.selected = false;
        }
        notifyDataSetChanged();
    }

    public void setItemChecked(int position, boolean checked) {
        contacts.get(position).selected = checked;
        // Checking always adds one and unchecking subtracts one, even if the flag already had that
        // value; the two lines below then limit the result. Example: in a 2-item list a third
        // check gives 3, which is cut to 2. Unchecking at 0 gives -1, which is raised to 0.
        if (checked) this.selectedCount++;
        else this.selectedCount--;
        this.selectedCount = selectedCount < 0 ? 0 : selectedCount;
        this.selectedCount = selectedCount > contacts.size() ? contacts.size() : selectedCount;
        notifyDataSetChanged();
    }

    /**
     * Sets the count directly, with no limits applied, and returns the stored value.
     */
    public int setSelectedCount(int count) {

        this.selectedCount = count;
        return this.selectedCount;
    }

    public void setContacts(ArrayList<ContactItem> data) {
        // The list is kept by reference, not copied, so changes the caller makes appear on the
        // next redraw.
        this.contacts = data;
        selectedCount = 0;
        notifyDataSetChanged();
    }

    public void toggleItem(int position) {
        setItemChecked(position, !contacts.get(position).selected);
    }

    @Override
    public int getCount() {
        return contacts != null ? contacts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (contacts != null) ? contacts.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A new row builds its holder and stores it as the tag, and a recycled row takes the
        // holder from the tag.
        if (view == null) {
            view = inflater.inflate(LayoutIds.contact_list_item, null);
            holder = new ContactViewHolder();
            holder.selectionView = view.findViewById(ViewIds.item_container);
            holder.highlightView = view.findViewById(ViewIds.selection_view);
            holder.nameView = view.findViewById(ViewIds.name_text);
            holder.numberView = view.findViewById(ViewIds.contact_number_text);
            holder.avatarView = view.findViewById(ViewIds.avatar_image);
            holder.iconView = view.findViewById(ViewIds.photo_image);
            view.setTag(holder);
        } else {
            holder = (ContactViewHolder) view.getTag();
        }
        try {
            ContactItem recData = contacts.get(position);

            boolean validName = false;
            if (TextUtils.isEmpty(recData.name)) {
                holder.nameView.setVisibility(View.GONE);
            } else {
                holder.nameView.setVisibility(View.VISIBLE);
                validName = true;
            }
            holder.nameView.setText("" + recData.name);

            holder.numberView.setText("" + recData.number);

            // The photo icon shows only for contacts without a name; named contacts rely on the
            // letter avatar.
            if (validName) {
                holder.iconView.setVisibility(View.GONE);
            } else {
                holder.iconView.setVisibility(View.VISIBLE);
            }

            if (avatarCache.containsKey(recData.name + recData.number)) {
                holder.avatarView.setImageDrawable(avatarCache.get(recData.name + recData.number));
            } else {
                // The letter is the first character of the name, or a space when the name is
                // empty. Its color comes from the same name-plus-number key, so a contact keeps
                // its color across redraws.
                TextDrawable drawable = avatarGenerator.build(TextUtils.isEmpty(recData.name) ? " " : String.valueOf(recData.name.charAt(0)), avatarBuilder.getColor(recData.name + recData.number));
                avatarCache.put(recData.name + recData.number, drawable);
                holder.avatarView.setImageDrawable(drawable);
            }

            // Selected items show a visible highlight in the selection color. Unselected ones hide
            // it and clear it, so a recycled row does not keep an old highlight.
            if (recData.selected) {
                holder.highlightView.setVisibility(View.VISIBLE);
                holder.highlightView.setBackgroundColor(ContextCompat.getColor(context, ColorRes.selection_color));
            } else {
                holder.highlightView.setVisibility(View.GONE);
                holder.highlightView.setBackgroundColor(Color.TRANSPARENT);
            }

        } catch (Exception e) {
            // An error while binding is only logged and the view is still returned.
            e.printStackTrace();
        }

        return view;
    }


}
