/*
 * Keeps reminder items in an ArrayList that mirrors itself into the "cdo_pager" SharedPreferences
 * file, as one JSON array string under the key given to the constructor. The constructor reads
 * that string and parses it into items. Every add, set and remove override then changes the list
 * and rewrites the whole array with apply(). Plain add(Object) goes through addAtTop, so new items
 * land at index 0 rather than at the end.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages.reminder_page;

import android.content.Context;
import android.content.SharedPreferences;

import ads.mopub.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReminderList extends ArrayList {

    private static final String TAG = ReminderList.class.getSimpleName();
    private Context context;
    private String key;
    private SharedPreferences prefs;

    public ReminderList(Context context, String key) {
        this.context = context;
        this.key = key;
        this.prefs = context.getSharedPreferences("cdo_pager", Context.MODE_PRIVATE);
        String s = this.context.getSharedPreferences("cdo_pager", Context.MODE_PRIVATE).getString(key, null);
        if (s != null) {
            load(s);
        }
    }

    private void load(String jsonString) {
        // Uses super.add below instead of the overridden add, so loading neither writes back to
        // preferences nor reverses the stored order by putting each item at the top.
        clear();
        try {
            JSONArray array = new JSONArray(jsonString);
            for (int i = 0; i < array.length(); i++) {
                // Each entry has its own try: an entry with a missing field or a wrongly typed
                // field is skipped and the rest still load. A string that is not a JSON array
                // leaves the list empty.
                try {
                    JSONObject object = array.getJSONObject(i);
                    ReminderItem item = new ReminderItem(object.getString("title"), object.getLong("date"), object.getInt("color"), object.getInt("id"));
                    super.add(item);
                } catch (JSONException ignored) {
                }
            }
        } catch (JSONException ignored) {

        }
    }

    private void insert(int index, ReminderItem item) {
        super.add(index, item);
        String json = toJson();
        prefs.edit().putString(key, json).apply();
    }

    private String toJson() {
        JSONArray array = new JSONArray(this);
        for (Object object : this) {
            ReminderItem item = (ReminderItem) object;
            JSONObject entry = new JSONObject();

            try {
                entry.put("color", item.getColor());
                entry.put("title", item.getTitle());
                entry.put("date", item.getDate());
                // The priority is written under "id", which load reads back as the fourth
                // constructor argument, so the value survives the round trip.
                entry.put("id", item.getPriority());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(entry);
        }
        Logger.debug(TAG, "toJsonString: " + array.toString());
        return array.toString();
    }

    @Override
    public void add(int index, Object element) {
        insert(index, (ReminderItem) element);
    }

    public final ReminderItem setAndSave(int index, ReminderItem item) {
        ReminderItem ret = (ReminderItem) super.set(index, item);
        String json = toJson();
        prefs.edit().putString(key, json).apply();
        return ret;
    }

    public final ReminderItem removeAndSave(int index) {
        // Only indexes at or past size() are screened here; for them it returns null and writes
        // nothing.
        if (index >= size()) {
            return null;
        }
        ReminderItem removed = (ReminderItem) super.remove(index);
        String json = toJson();
        prefs.edit().putString(key, json).apply();
        return removed;
    }

    public final boolean addAtTop(ReminderItem item) {
        insert(0, item);
        return true;
    }

    @Override
    public Object remove(int index) {
        return removeAndSave(index);
    }

    @Override
    public Object set(int index, Object element) {
        return setAndSave(index, (ReminderItem) element);
    }

    @Override
    public boolean add(Object object) {
        return addAtTop((ReminderItem) object);
    }

    @Override
    public boolean remove(Object object) {
        // Writes the list back even when the object was not found and nothing changed.
        boolean removedSuccesfully = super.remove(object);
        String json = toJson();
        prefs.edit().putString(key, json).apply();
        return removedSuccesfully;
    }
}
