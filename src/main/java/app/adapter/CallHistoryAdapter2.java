/*
 * Lists recent calls with date, number, duration and a call-type icon, and keeps a multi-select
 * state beside the list. selectedFlags holds one boolean per row, sized once from the list given
 * to the constructor, while selectedPositions holds the indexes of chosen rows. selectAll and
 * clearSelection rewrite both together, report the new count to the optional SelectionListener and
 * then rebind every row. The getters return these objects themselves, so callers that change them
 * change the adapter's state.
 */
package app.adapter;

import android.content.Context;
import android.provider.CallLog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model2.RecentCall;

import com.obvorio.apps.R;

import common.utils.format.DurationFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public final class CallHistoryAdapter2 extends RecyclerView.Adapter<CallHistoryAdapter2.CallHistoryHolder> {
    private final FinishListener finishListener;
    private SelectionListener selectionListener;
    private Context context;
    /**
     * Day, short month, a bar, then 24-hour time with an AM/PM marker, for example "05 Mar | 14:30
     * PM"; month and marker text follow the default locale.
     */
    private final SimpleDateFormat dateFormat;
    private CallActionListener callListener;
    private boolean[] selectedFlags;
    private ArrayList<Integer> selectedPositions;
    private ArrayList<RecentCall> calls;

    public CallHistoryAdapter2(Context context, ArrayList<RecentCall> arrayList, CallActionListener callActionListener, FinishListener finishListener) {
        this.context = context;
        this.calls = arrayList;
        this.callListener = callActionListener;
        this.finishListener = finishListener;
        this.dateFormat = new SimpleDateFormat("dd MMM | HH:mm aa");
        // Sized from the list at construction, so rows added later have no flag and selectAll
        // covers only the original count.
        this.selectedFlags = new boolean[this.calls.size()];
        this.selectedPositions = new ArrayList<>();
    }

    public final ArrayList<RecentCall> getCalls() {
        return this.calls;
    }

    public final ArrayList<Integer> getSelectedPositions() {
        return this.selectedPositions;
    }

    @Override
    public int getItemCount() {
        return this.calls.size();
    }

    public final boolean[] getSelectedFlags() {
        return this.selectedFlags;
    }

    @Override
    public void onBindViewHolder(CallHistoryHolder holder, int position) {
        RecentCall recentCall = this.calls.get(position);

        Log.d("TAG", "onBindViewHolder datatime: " + recentCall.getStartTs());

        // SimpleDateFormat accepts either a Date or a Number, which it reads as epoch
        // milliseconds.
        holder.getDateText().setText(this.dateFormat.format(recentCall.getStartTs()).toString());
        holder.getNumberText().setText(recentCall.getPhoneNumber());
        Log.d("TAG", "onBindViewHolder duration: " + recentCall.getDuration() + " " + recentCall.getType());
        holder.getDurationText().setText(DurationFormatter.formatDuration(recentCall.getDuration()));
        // Calls marked as coming from the block list get the block icon whatever their CallLog
        // type.
        if (recentCall.isFromBlock()) {
            holder.getTypeIcon().setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_block_call_log_type, null));

        } else {
            int type = recentCall.getType();
            // Incoming, outgoing, missed and blocked each get their own icon; any other type sets
            // none, so a reused view keeps the icon it showed before.
            if (type != CallLog.Calls.INCOMING_TYPE) {
                if (type != CallLog.Calls.OUTGOING_TYPE) {
                    if (type != CallLog.Calls.MISSED_TYPE) {
                        if (type == CallLog.Calls.BLOCKED_TYPE) {

                            holder.getTypeIcon().setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_block_call_log_type, null));

                        }
                    } else {

                        holder.getTypeIcon().setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_missed_call, null));
                    }
                } else {

                    holder.getTypeIcon().setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_outgoing, null));
                }
            } else {

                holder.getTypeIcon().setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_incoming, null));
            }
        }
    }

    @Override
    public CallHistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_call_history, null);
        return new CallHistoryHolder(view);
    }

    public final void selectAll() {
        // Clearing first keeps indexes from repeating when selectAll runs twice; afterwards the
        // list is 0..length-1 in order, so 3 flags give [0, 1, 2].
        this.selectedPositions.clear();
        int i = 0;
        int length = this.selectedFlags.length;
        while (i < length) {
            this.selectedFlags[i] = true;
            this.selectedPositions.add(i);
            i++;
        }
        // The listener is optional and set only through setSelectionListener, so it is checked for
        // null before reporting.
        if (selectionListener != null) {
            selectionListener.onCountChanged(this.selectedPositions.size());
        }
        // Every flag may have changed, so all rows are rebound rather than single items.
        notifyDataSetChanged();
    }

    public final void clearSelection() {
        this.selectedPositions.clear();
        int i = 0;
        int length = this.selectedFlags.length;
        while (i < length) {
            this.selectedFlags[i] = false;
            i++;
        }
        if (selectionListener != null) {
            // Zero is reported directly because every position was just removed.
            selectionListener.onCountChanged(0);
        }
        notifyDataSetChanged();
    }

    /**
     * Holds the four views that a row binding writes to, found once when the row is inflated.
     */
    public static final class CallHistoryHolder extends RecyclerView.ViewHolder {
        private TextView dateText;
        private TextView durationText;
        private TextView numberText;
        private ImageView typeIcon;

        public CallHistoryHolder(View view) {
            super(view);
            RelativeLayout frameLayout = view.findViewById(R.id.item_recents_frame);
            this.typeIcon = view.findViewById(R.id.item_recents_type);
            this.dateText = view.findViewById(R.id.item_recents_date_time);
            this.durationText = view.findViewById(R.id.item_recents_duration);
            this.numberText = view.findViewById(R.id.number);
        }

        public final TextView getDateText() {
            return this.dateText;
        }

        public final TextView getDurationText() {
            return this.durationText;
        }

        public final TextView getNumberText() {
            return this.numberText;
        }

        public final ImageView getTypeIcon() {
            return this.typeIcon;
        }
    }

    public interface CallActionListener {
    }

    public interface FinishListener {
    }

    public interface SelectionListener {
        /**
         * Receives the number of selected rows after selectAll or clearSelection.
         */
        void onCountChanged(int count);
    }

    public final void setEditMode(boolean enabled) {
    }

    public final void setSelectionListener(SelectionListener listenerSelection) {
        this.selectionListener = listenerSelection;
    }
}
