/*
 * Lists the titles from the static OptionItems.items array as plain one-line rows and draws the
 * row at selectedPosition in bold. A selectedPosition of -1 or less leaves every row normal.
 */
package com.app.autocallrecorder.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.autocallrecorder.utils.OptionItems;

public class OptionsAdapter extends BaseAdapter {

    private int selectedPosition;
    private Context context;

    public OptionsAdapter(Context context, int selectedPosition) {
        this.selectedPosition = selectedPosition;
        this.context = context;
    }

    @Override
    public String getItem(int position) {
        return OptionItems.items[position].title;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return OptionItems.items.length;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // The platform's simple_list_item_1 layout is a single TextView, which is why the
            // whole row is cast to TextView below.
            view = inflater.inflate(android.R.layout.simple_list_item_1, null);
        }

        TextView textView = (TextView) view;

        String item = getItem(position);
        textView.setText(item);

        // Rows are recycled, so the typeface is reset to normal first; otherwise a row that was
        // bold would stay bold at another position.
        textView.setTypeface(null, Typeface.NORMAL);
        if (selectedPosition > -1 && position == selectedPosition) {
            textView.setTypeface(null, Typeface.BOLD);
        }
        return view;

    }
}
