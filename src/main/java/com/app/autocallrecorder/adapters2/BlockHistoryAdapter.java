/*
 * Feeds a ListView with one row per StringHolder, showing that holder's string value in a single
 * label. Rows are recycled through a ViewHolder kept in each view's tag, so the label is looked up
 * only once per inflated view.
 */
package com.app.autocallrecorder.adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.autocallrecorder.quasavel.callblocking.StringHolder;
import com.app.autocallrecorder.R;

import java.util.List;

public class BlockHistoryAdapter extends BaseAdapter
{
	public List<StringHolder> items;
	private LayoutInflater inflater;

	public BlockHistoryAdapter(Context context, List<StringHolder> items)
	{
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;

	}

	static class ViewHolder
	{
		TextView label;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position itself, not the StringHolder stored at that position.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		System.out.println("BlockListHistoryAdaptor.getView" + view);
		ViewHolder holder;

		// A null view means ListView has no recycled row to offer, so a new one is inflated and
		// its holder is stored as the tag for later reuse.
		if (view == null)
		{
			holder = new ViewHolder();
			// Passing parent with attachToRoot false applies the parent's layout params without
			// adding the view, which ListView does itself.
			view = inflater.inflate(R.layout.block_list_block_history_list_view, parent, false);

			holder.label = view.findViewById(R.id.bl_history_elem);
			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) view.getTag();
		}

		String label = items.get(position).getValue();
		holder.label.setText(label);

		return view;
	}

}
