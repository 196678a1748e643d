/*
 * Shows recordings as a track list inside PlayerActivity. Each row gets the recording's name, is
 * highlighted when its position equals the activity's currentIndex, and shows a VU meter only
 * while that track plays. Clicks pass the row's adapter position to the OnItemClickListener.
 */
package app.recordings.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.autocallrecorder.ColorRes;
import com.app.autocallrecorder.LayoutIds;
import com.app.autocallrecorder.ViewIds;
import com.app.dashboardnew.activity.PlayerActivity;

import app.recording.model.RecordingInfo;

import io.gresse.hugo.vumeterlibrary.VuMeterView;

import java.util.List;

public class RecordingRecyclerAdapter extends RecyclerView.Adapter<RecordingRecyclerAdapter.RecordingRecyclerViewHolder> {

    /**
     * The list given to the constructor is stored, not copied, so changes made to it by the caller
     * reach the rows after a notify call.
     */
    private List<RecordingInfo> items;
    private OnItemClickListener listener;
    private Context context;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * context must be a PlayerActivity, because binding casts it to read the current track and
     * playback state.
     */
    public RecordingRecyclerAdapter(Context context,List<RecordingInfo> items, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;

    }

    @Override
    public RecordingRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.item_player_track, parent, false);
        return new RecordingRecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecordingRecyclerViewHolder holder, int position) {
        RecordingInfo item = items.get(position);

        holder.titleText.setText(item.getName());
        // Only the row at currentIndex is highlighted; every other row is reset to white, since
        // rows are recycled.
        if (((PlayerActivity) context).currentIndex == position) {
            holder.titleText.setTextColor(context.getResources().getColor(ColorRes.track_highlight));
            if (((PlayerActivity) context).isMediaPlaying()) {
                // The meter follows playback state at bind time, so the activity must notify the
                // adapter when playback starts or stops.
                holder.vuMeter.setVisibility(View.VISIBLE);
            } else {
                holder.vuMeter.setVisibility(View.GONE);
            }
        } else {
            holder.titleText.setTextColor(context.getResources().getColor(android.R.color.white));
            holder.vuMeter.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class RecordingRecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        VuMeterView vuMeter;

        RecordingRecyclerViewHolder(View view) {
            super(view);
            titleText = view.findViewById(ViewIds.tv_track_title);
            vuMeter = view.findViewById(ViewIds.vu_meter);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is read when the click happens, so it matches the row's
                        // current place in the adapter rather than its place at bind time.
                        listener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }
}
