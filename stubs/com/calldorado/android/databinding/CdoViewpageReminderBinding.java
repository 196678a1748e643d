// Stand-in for the Calldorado SDK's generated binding of layout cdo_viewpage_reminder: the views
// of that layout by their ids.
package com.calldorado.android.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.calldorado.android.R;
import com.calldorado.ui.views.DateTimePicker;
import com.calldorado.ui.views.MaxHeightRecyclerView;
import com.calldorado.ui.views.StrokeButton;
import com.calldorado.ui.views.checkbox.RoundedCheckBox;

public class CdoViewpageReminderBinding extends ViewDataBinding {
    public final ConstraintLayout rootLayout;
    public final EditText reminderEditText;
    public final LinearLayout remindersLayout;
    public final LinearLayout newReminderLayout;
    public final Button saveButton;
    public final StrokeButton cancelButton;
    public final Button createButton;
    public final DateTimePicker datePicker;
    public final ImageView clearTextButton;
    public final ImageView calendarIcon;
    public final MaxHeightRecyclerView remindersRecyclerView;
    public final RoundedCheckBox colorOption1;
    public final RoundedCheckBox colorOption2;
    public final RoundedCheckBox colorOption3;
    public final RoundedCheckBox colorOption4;
    public final RoundedCheckBox colorOption5;
    public final RoundedCheckBox colorOption6;
    public final RoundedCheckBox colorOption7;

    /**
     * The root is kept only as rootLayout; unlike a binding that AndroidX data binding generates,
     * nothing is passed to ViewDataBinding, so this stub has no getRoot() and no
     * executePendingBindings().
     */
    public CdoViewpageReminderBinding(View root) {
        rootLayout = (ConstraintLayout) root;
        reminderEditText = root.findViewById(R.id.reminder_edit_text);
        remindersLayout = root.findViewById(R.id.reminders_layout);
        newReminderLayout = root.findViewById(R.id.new_reminder_layout);
        saveButton = root.findViewById(R.id.save_button);
        cancelButton = root.findViewById(R.id.cancel_button);
        createButton = root.findViewById(R.id.create_button);
        datePicker = root.findViewById(R.id.date_picker);
        clearTextButton = root.findViewById(R.id.clear_text_button);
        calendarIcon = root.findViewById(R.id.calendar_icon);
        remindersRecyclerView = root.findViewById(R.id.reminders_recycler_view);
        colorOption1 = root.findViewById(R.id.color_option_1);
        colorOption2 = root.findViewById(R.id.color_option_2);
        colorOption3 = root.findViewById(R.id.color_option_3);
        colorOption4 = root.findViewById(R.id.color_option_4);
        colorOption5 = root.findViewById(R.id.color_option_5);
        colorOption6 = root.findViewById(R.id.color_option_6);
        colorOption7 = root.findViewById(R.id.color_option_7);
    }
}
