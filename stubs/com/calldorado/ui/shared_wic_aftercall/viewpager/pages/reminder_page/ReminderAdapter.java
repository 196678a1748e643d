// Stand-in for the Calldorado SDK's ReminderAdapter: the reminder page's rows (a colour box that
// marks the reminder done, and its title and time, which open it for editing).
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages.reminder_page;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calldorado.ui.views.checkbox.RoundedCheckBox;
import com.calldorado.util.CustomizationUtil;

public class ReminderAdapter extends RecyclerView.Adapter<ReminderAdapter.Holder> {
    public interface Callback {
        void onDoneClicked(int position);

        void onEditClicked(int position);
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final RoundedCheckBox done;
        final TextView text;

        Holder(LinearLayout row, RoundedCheckBox done, TextView text) {
            super(row);
            this.done = done;
            this.text = text;
        }
    }

    private final Context context;
    private final ReminderList reminders;
    private final Callback callback;

    public ReminderAdapter(Context context, ReminderList reminders, Callback callback) {
        this.context = context;
        this.reminders = reminders;
        this.callback = callback;
    }

    public ReminderItem getItem(int position) {
        return (ReminderItem) reminders.get(position);
    }

    public void addItem(ReminderItem item) {
        reminders.addAtTop(item);
        notifyItemInserted(0);
    }

    @Override
    public int getItemCount() {
        return reminders.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        int size = CustomizationUtil.dpToPx(context, 24);
        LinearLayout row = new LinearLayout(context);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RoundedCheckBox done = new RoundedCheckBox(context, null);
        done.setInverted(true);
        done.setStrokeWidth(CustomizationUtil.dpToPx(context, 2));
        row.addView(done, new LinearLayout.LayoutParams(size, size));
        TextView text = new TextView(context);
        text.setPadding(size / 2, 0, 0, 0);
        row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Holder holder = new Holder(row, done, text);
        done.setOnClickListener(v -> callback.onDoneClicked(holder.getBindingAdapterPosition()));
        text.setOnClickListener(v -> callback.onEditClicked(holder.getBindingAdapterPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ReminderItem item = getItem(position);
        holder.done.setInnerColor(item.getColor());
        holder.done.setStrokeColor(item.getColor());
        holder.text.setText(item.getTitle() + "\n" + DateFormat.getDateFormat(context).format(item.getDate())
                + " " + DateFormat.getTimeFormat(context).format(item.getDate()));
    }
}
