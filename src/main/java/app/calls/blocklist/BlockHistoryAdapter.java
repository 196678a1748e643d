/*
 * Feeds a ListView with one text row per HistoryItem, showing each item's getText value. getView
 * inflates block_history_item only when no recycled row is passed in, and stores the row's
 * TextView in a holder set as the view tag, so later binds skip findViewById. The items list is
 * kept by reference, not copied, and is public.
 */
package app.calls.blocklist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.autocallrecorder.LayoutIds;
import com.app.autocallrecorder.ViewIds;
import com.app.dashboardnew.quasavel.callblocking.HistoryItem;

import java.util.List;

public class BlockHistoryAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
	public List<HistoryItem> items;

    public BlockHistoryAdapter(Context context, List<HistoryItem> items)
    {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

	@Override
	public int getCount()
	{
		return items.size();
	}

    /**
     * Returns the position itself as a boxed Integer rather than the HistoryItem at that index.
     */
    @Override
    public Object getItem(int position)
    {
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        System.out.println("BlockListHistoryAdaptor.getView"+convertView);
        BlockHistoryViewHolder holder ;
        if (convertView == null)
        {
            holder = new BlockHistoryViewHolder();


                convertView = inflater.inflate(LayoutIds.block_history_item , parent, false);

            holder.labelView = convertView.findViewById(ViewIds.history_item_text);

            convertView.setTag(holder);


        } else {

            // A recycled row already carries the holder that was attached to it when it was first
            // inflated.
            holder = (BlockHistoryViewHolder) convertView.getTag();

        }
		String name = items.get(position).getText();
		holder.labelView.setText(name);
		return convertView;
    }

	static class BlockHistoryViewHolder
	{
		TextView labelView;
    }

}
