// Part of the Calldorado stand-in: the reminder page's date picker, a date and a time of day
// picked as one time in milliseconds.
package com.calldorado.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

public class DateTimePicker extends LinearLayout {
    public interface OnDateChangeListener {
        void onDateChange(long time);
    }

    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private OnDateChangeListener listener;

    public DateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        datePicker = new DatePicker(context);
        timePicker = new TimePicker(context);
        addView(datePicker);
        addView(timePicker);
        datePicker.setOnDateChangedListener((view, year, month, day) -> changed());
        timePicker.setOnTimeChangedListener((view, hour, minute) -> changed());
    }

    private void changed() {
        if (listener != null) {
            listener.onDateChange(getDate());
        }
    }

    public void setOnDateChangeListener(OnDateChangeListener listener) {
        this.listener = listener;
    }

    public void setDate(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        timePicker.setHour(c.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(c.get(Calendar.MINUTE));
    }

    public long getDate() {
        Calendar c = Calendar.getInstance();
        c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getHour(), timePicker.getMinute(), 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
