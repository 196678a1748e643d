/*
 * Shows a list of TrackHistory entries, each row giving the contact number and a "date | time"
 * line, and passes the tapped row's number to the ResultListener given at construction. setItems
 * replaces the whole list by keeping the caller's list rather than copying it, then redraws.
 */
package app.recordings.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.autocallrecorder.LayoutIds;
import com.app.autocallrecorder.ViewIds;
import com.app.dashboardnew.db.TrackHistory;
import app.recording.callback.ResultListener;

import java.util.ArrayList;
import java.util.List;

public class CallLogAdapter extends BaseAdapter {
    private Context context;
    private List<TrackHistory> items=new ArrayList<>();
    private ResultListener listener;
    public CallLogAdapter(Context context, ResultListener listener){
        this.context=context;
        this.listener=listener;
    }


    @Override
    public TrackHistory getItem(int position) {
        return items.get(position);
    }
    public void setItems(List<TrackHistory> items){
        this.items=items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        // Always 0, so ids never tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        // A fresh holder is made on every call, but it is only filled for a newly inflated view;
        // for a recycled view, the holder stored in its tag replaces it.
        ViewHolder holder = new ViewHolder();
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(LayoutIds.call_log_item, null);
            holder.numberText = view.findViewById(ViewIds.number_text);
            holder.detailText = view.findViewById(ViewIds.detail_text);
            holder.rowLayout = view.findViewById(ViewIds.row_layout);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        TrackHistory history=items.get(i);
        // Appending "" turns the number into text, so a null shows as "null".
        holder.numberText.setText(history.getContactNumber()+"");
        holder.detailText.setText(history.getCreatedDate()+" | "+history.getCreatedTime());
        // The click listener is set again on every bind, so a recycled row reports the number of
        // the entry it currently shows.
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onNumberSelected(history.getContactNumber());
            }
        });
        return view;
    }


    private static class ViewHolder {
        private TextView numberText;
        private TextView detailText;
        private RelativeLayout rowLayout;

        public ViewHolder() {
        }
    }
}
