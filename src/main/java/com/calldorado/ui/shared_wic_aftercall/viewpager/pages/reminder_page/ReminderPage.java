/*
 * Builds a pager page where the user lists, creates, edits and completes reminders, each with a
 * title, a date, one of seven colors and a numeric priority used as its id. getRootView inflates
 * the layout once while the static rootView is null. It loads the persisted ReminderList, shares
 * it with the adapter and wires the create, save, cancel and color controls. Two modes alternate:
 * showRemindersUi shows the list, and showCreateNewUi shows the form, date picker and buttons.
 * isEditing and editingItem decide whether save updates an existing item or creates a new one.
 * Alarms go through AlarmManager with a broadcast PendingIntent whose request code is the item's
 * priority, so the same priority always addresses the same alarm.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages.reminder_page;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.mopub.Logger;
import ads.mopub.TextProvider;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.android.databinding.CdoViewpageReminderBinding;
import com.calldorado.configs.ConfigHelper;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.ui.shared_wic_aftercall.viewpager.CalldoradoFeatureView;
import com.calldorado.ui.views.CustomEdgeEffectFactory;
import com.calldorado.ui.views.checkbox.RoundedCheckBox;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.ViewUtil;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.ColorUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class ReminderPage extends CalldoradoFeatureView {
    public static final String TAG = "XSx";
    Context context;
    /**
     * binding and rootView are static, so every instance shares one inflated layout.
     * aftercallDestroyed and onDarkModeChanged null rootView, and the next getRootView call then
     * inflates a fresh one.
     */
    static CdoViewpageReminderBinding binding;
    static ConstraintLayout rootView;
    /**
     * Position in this list pairs each checkbox with the same index in colors. The index of
     * selectedCheckBox is how a save picks the stored color.
     */
    ArrayList<RoundedCheckBox> checkBoxes = new ArrayList<>();
    RoundedCheckBox selectedCheckBox;
    ColorCustomization customization;
    ReminderList reminders;
    ReminderAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * True from onEditClicked until save or cancel; while true, save updates editingItem instead
     * of creating a new reminder.
     */
    boolean isEditing = false;
    ReminderItem editingItem;
    Calendar calendar;
    com.calldorado.ui.ReminderPageListener listener;
    Handler handler;
    Runnable hideRunnable;


    InputMethodManager inputMethodManager;
    /**
     * One color per checkbox, seven in all. A reminder stores the int value itself, and
     * onEditClicked maps it back to a checkbox by searching this array.
     */
    public static int[] colors = {
            Color.parseColor("#3861ca"),
            Color.parseColor("#8ed9c7"),
            Color.parseColor("#c3d472"),
            Color.parseColor("#f4b97a"),
            Color.parseColor("#e37a7a"),
            Color.parseColor("#c19ad7"),
            Color.parseColor("#6881c4")
    };

    public ReminderPage(Context context) {
        super(context);
        this.context = context;
        this.customization = CalldoradoApplication.getInstance(context).getColorCustomization();
        this.inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Switches to the list view and clears editingItem and isEditing, so a later save is no longer
     * tied to the edited reminder.
     */
    final void showRemindersUi() {
        Logger.debug(TAG, "showRemindersUi");
        editingItem = null;
        isEditing = false;
        binding.reminderEditText.setVisibility(View.GONE);
        binding.remindersLayout.setVisibility(View.VISIBLE);
        binding.newReminderLayout.setVisibility(View.GONE);
        binding.saveButton.setVisibility(View.GONE);
        binding.cancelButton.setVisibility(View.GONE);
        binding.datePicker.setVisibility(View.GONE);
    }

    final void resetNewReminderLayout() {
        Logger.debug(TAG, "resetNewReminderLayout: ");
        binding.reminderEditText.setText("");
        editingItem = null;
        // Default alarm time is 30 minutes ahead: 1800000 ms = 30 × 60 × 1000.
        binding.datePicker.setDate(System.currentTimeMillis() + 1800000);
        calendar = Calendar.getInstance();
        // Only unchecks the box and keeps the reference, so the next showCreateNewUi checks the
        // same color again.
        if (selectedCheckBox != null) {
            selectedCheckBox.setChecked(false);
        }
    }

    /**
     * The request code is the item's priority, so a later PendingIntent with the same priority
     * matches this one, and FLAG_UPDATE_CURRENT refreshes its extras. From API 23,
     * setAndAllowWhileIdle lets the RTC_WAKEUP alarm fire in Doze. Older versions use set. The
     * date is wall-clock milliseconds.
     */
    final void scheduleAlarm(ReminderItem item) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ReminderBroadcastReceiver.class);
        intent.putExtra("reminder_content", item.getTitle());
        intent.putExtra("reminder_id", item.getPriority());
        PendingIntent pi = PendingIntent.getBroadcast(context, item.getPriority(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmMgr.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, item.getDate(), pi);
        } else {
            alarmMgr.set(AlarmManager.RTC_WAKEUP, item.getDate(), pi);
        }
    }

    // Picks a random id that no reminder in the adapter uses yet
    final int generateId() {
        boolean again;
        Random rand = new Random();
        int higher = 100000;
        int randomNumber;
        do {
            again = false;
            // nextInt(100000) gives 0 to 99999. If the draw is, say, 42 and some item already has
            // priority 42, the scan below sets again and the loop draws once more.
            randomNumber = rand.nextInt(higher);
            // Compares against every item the adapter currently holds. Items removed as done are
            // no longer counted.
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (adapter.getItem(i) != null && adapter.getItem(i).getPriority() == randomNumber) {
                    again = true;
                    break;
                }
            }

        } while (again);
        return randomNumber;
    }

    final void showCreateNewUi() {
        Logger.debug(TAG, "showCreateNewUi");
        binding.datePicker.setVisibility(View.VISIBLE);
        binding.remindersLayout.setVisibility(View.GONE);
        binding.newReminderLayout.setVisibility(View.VISIBLE);
        binding.saveButton.setVisibility(View.VISIBLE);
        binding.cancelButton.setVisibility(View.VISIBLE);
        binding.saveButton.setText(TextProvider.getInstance(context).saveReminderText);
        // Restyles every checkbox on each call. indexOf(v) gives the box its color from colors at
        // the same index, which keeps the shown color and the saved color in step.
        for (RoundedCheckBox v : checkBoxes) {
            v.setInverted(true);
            v.setStrokeWidth(CustomizationUtil.dpToPx(context, 2));
            v.setInnerSizeFactor(0.9f);
            v.setInnerColor(colors[checkBoxes.indexOf(v)]);
            v.setStrokeColor(customization.getTextColor());
            v.setOnClickListener(colorClickListener);
        }

        if (selectedCheckBox != null) {
            Logger.debug(TAG, "showCreateNewUi: selectedColor!=null");
            selectedCheckBox.setChecked(true);
        }
        // While editing, the picker shows the item's saved time. Otherwise it shows now plus 30
        // minutes.
        if (editingItem != null) {
            binding.datePicker.setDate(editingItem.getDate());
        } else {
            binding.datePicker.setDate(System.currentTimeMillis() + 1800000);
        }


    }

    @Override
    public void aftercallDestroyed() {
        Logger.debug(TAG, "aftercallDestroyed: ");
        super.aftercallDestroyed();
        // Forces the next getRootView call to inflate and wire a new layout.
        rootView = null;
    }

    @Override
    public Drawable getIcon() {
        return AppCompatResources.getDrawable(context, R.drawable.reminder_icon);
    }

    @Override
    public boolean isActionTab() {
        return false;
    }

    @Override
    public void onDarkModeChanged(boolean nightModeOn) {
        super.onDarkModeChanged(nightModeOn);
        // Dropping rootView makes getRootView rebuild the page, so the customization colors are
        // read again for the new mode.
        rootView = null;
    }

    GradientDrawable gradientDrawable;
    /**
     * Moves the check mark from the previous color to the tapped view. The tapped view becomes
     * selectedCheckBox, and its index in checkBoxes later picks the saved color.
     */
    View.OnClickListener colorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            selectedCheckBox.setChecked(false);
            selectedCheckBox = (RoundedCheckBox) view;
            selectedCheckBox.setChecked(true);
        }
    };
    Drawable emptyBackground;
    Drawable filledBackground;

    @Override
    public View getRootView() {
        // Builds the page only when no layout exists. Otherwise the existing view is returned,
        // with only the aftercall height step below run again.
        if (rootView == null) {
            Logger.debug(TAG, "getView: ");
            binding = DataBindingUtil.inflate((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                    R.layout.cdo_viewpage_reminder, null, false);
            // The adapter gets this same list object, so changes made through reminders and
            // through the adapter act on one list.
            reminders = new ReminderList(context, "cdo_reminders_list");
            calendar = Calendar.getInstance();
            rootView = binding.rootLayout;

            binding.createButton.setText(TextProvider.getInstance(context).createReminderText);
            binding.saveButton.setText(TextProvider.getInstance(context).saveReminderText);

            // The page always opens in list mode, with editing state cleared.
            showRemindersUi();

            binding.reminderEditText.setHorizontallyScrolling(true);
            // 95 of 255 alpha makes the hint a faded version of the text color.
            binding.reminderEditText.setHintTextColor(ColorUtils.setAlphaComponent(customization.getTextColor(), 95));
            binding.reminderEditText.setTextColor(customization.getTextColor());

            customization.getBackgroundColor();
            int textColor = customization.getButtonTextColor();

            binding.cancelButton.setBackgroundResource(R.drawable.cancel_button_background);
            // After setBackgroundResource, the background is cast to GradientDrawable so its fill
            // can be recolored from the customization. The same pattern repeats for the save and
            // create buttons.
            gradientDrawable = (GradientDrawable) binding.cancelButton.getBackground();
            binding.cancelButton.setStrokeColor(customization.getAccentColor(context));
            gradientDrawable.setColor(customization.getBackgroundColor());

            binding.saveButton.setBackgroundResource(R.drawable.rounded_button_background);
            gradientDrawable = (GradientDrawable) binding.saveButton.getBackground();
            gradientDrawable.setColor(customization.getAccentColor(context));

            binding.cancelButton.setTextColor(customization.getAccentColor(context));
            binding.saveButton.setTextColor(textColor);
            binding.createButton.setTextColor(textColor);
            binding.createButton.setBackgroundResource(R.drawable.rounded_button_background);
            gradientDrawable = (GradientDrawable) binding.createButton.getBackground();
            gradientDrawable.setColor(CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context));
            binding.createButton.setBackgroundDrawable(gradientDrawable);

            binding.reminderEditText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Configs are reloaded on every touch, so the keyboard-focus setting is read
                    // fresh.
                    CalldoradoApplication.getInstance(context).getConfigs().reload();
                    // Returns false after getKeyboard, so the EditText still handles the touch
                    // itself.
                    if (ConfigHelper.isKeyboardFocusAllowed(context) && TextUtils.isEmpty(binding.reminderEditText.getText().toString())) {
                        Logger.debug(TAG, "onTouch: Getting focus");
                        getKeyboard();
                        return false;
                    }
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        if (TextUtils.isEmpty(binding.reminderEditText.getText().toString())) {

                        } else if (motionEvent.getRawX() >= (binding.reminderEditText.getRight() - CustomizationUtil.dpToPx(context, 40))) {
                            binding.reminderEditText.setText("");
                        }
                    }

                    return false;
                }
            });

            binding.reminderEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    Logger.debug(TAG, "onTextChanged: ");
                    // Non-empty text shows a clear button tinted to the text color and the opaque
                    // calendar background. Empty text hides the button with INVISIBLE, which keeps
                    // its layout space, and shows the faded background.
                    if (charSequence != null && charSequence.length() > 0) {
                        binding.clearTextButton.setVisibility(View.VISIBLE);
                        Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.clear_icon);
                        Drawable whiteDrawable = DrawableCompat.wrap(drawable);
                        DrawableCompat.setTint(whiteDrawable, customization.getTextColor());
                        binding.clearTextButton.setImageDrawable(whiteDrawable);
                        binding.calendarIcon.setBackgroundDrawable(filledBackground);
                    } else if (charSequence != null && charSequence.length() == 0) {
                        binding.calendarIcon.setBackgroundDrawable(emptyBackground);
                        binding.clearTextButton.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            layoutManager = new LinearLayoutManager(context);
            binding.remindersRecyclerView.setLayoutManager(layoutManager);

            adapter = new ReminderAdapter(context, reminders, new ReminderAdapter.Callback() {
                @Override
                public void onDoneClicked(int position) {
                    // The item is removed and saved right away, while its alarm is canceled only
                    // when the delayed runnable runs 5100 ms later and finds it still done. Each
                    // click replaces the handler and hideRunnable fields, but every runnable
                    // already posted still runs.
                    ReminderItem item = (ReminderItem) reminders.get(position);
                    item.markDone();
                    // Each item marked done cancels its own alarm after the delay.
                    hideRunnable = () -> {
                        if (item.isDone()) {
                            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                            Intent intent = new Intent(context, ReminderBroadcastReceiver.class);
                            // Extras are not part of PendingIntent matching, so an intent with the
                            // same receiver class and request code matches the one scheduleAlarm
                            // registered, and cancel removes that alarm.
                            PendingIntent pi = PendingIntent.getBroadcast(context, item.getPriority(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            alarmMgr.cancel(pi);
                        }
                    };
                    handler = new Handler();
                    handler.postDelayed(hideRunnable, 5100);
                    reminders.removeAndSave(position);
                    adapter.notifyItemRemoved(position);

                    if (listener != null) {
                        com.calldorado.ui.ReminderPageListener pageListener = listener;
                        ReminderList list = reminders;
                        ReminderAdapter reminderAdapter = adapter;
                    }
                }

                @Override
                public void onEditClicked(int position) {
                    isEditing = true;
                    editingItem = (ReminderItem) reminders.get(position);
                    // The form is loaded from the item: time, title and then color.
                    calendar.setTimeInMillis(editingItem.getDate());
                    Logger.debug(TAG, "onEditClicked: " + editingItem.getDate());
                    binding.datePicker.setDate(editingItem.getDate());
                    binding.reminderEditText.setText(editingItem.getTitle());
                    try {
                        // If the stored color is not in colors, colorIndex stays -1 and
                        // checkBoxes.get(-1) throws. The catch logs it, and selectedCheckBox keeps
                        // whatever it held before.
                        int colorIndex = -1;
                        for (int c = 0; c < colors.length; c++) {
                            if (colors[c] == editingItem.getColor()) {
                                colorIndex = c;
                                break;
                            }
                        }
                        selectedCheckBox = checkBoxes.get(colorIndex);
                    } catch (Exception ignored) {
                        Logger.debug(TAG, "setupRecyclerView: " + ignored.getMessage());
                    }

                    showCreateNewUi();
                }
            });
            binding.remindersRecyclerView.setAdapter(adapter);
            // In the aftercall the list may grow to 10000; elsewhere it is capped at 100.
            if (isAftercall) {
                binding.remindersRecyclerView.setMaxHeight(10000);
            } else {
                binding.remindersRecyclerView.setMaxHeight(100);
            }
            // An empty list starts hidden. The new-reminder save branch makes it visible again.
            if (adapter.getItemCount() == 0) {
                binding.remindersRecyclerView.setVisibility(View.GONE);
            }
            binding.remindersRecyclerView.addItemDecoration(new SpacingItemDecoration(CustomizationUtil.convertDpToPixel(8, context)));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                binding.remindersRecyclerView.setEdgeEffectFactory(new CustomEdgeEffectFactory());
            }


            binding.saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isEditing) {
                        isEditing = false;
                        // editingItem is the object held in reminders, so these setters change the
                        // listed item in place before it is saved.
                        editingItem.setDate(binding.datePicker.getDate());
                        Logger.debug(TAG, "onClick: " + binding.datePicker.getDate());

                        try {
                            // If no box is selected, indexOf returns -1. colors[-1] then throws
                            // and is caught, and the fallback is the first color.
                            editingItem.setColor(colors[checkBoxes.indexOf(selectedCheckBox)]);
                        } catch (Exception ignored) {
                            editingItem.setColor(colors[0]);
                        }
                        editingItem.setTitle(binding.reminderEditText.getText().toString());
                        // The item may be gone from the list, for example after being marked done
                        // while its form was open. In that case it is added back at the top
                        // instead of replaced.
                        if (reminders.contains(editingItem)) {
                            reminders.setAndSave(reminders.indexOf(editingItem), editingItem);
                        } else {
                            reminders.addAtTop(editingItem);
                        }
                        adapter.notifyItemChanged(reminders.indexOf(editingItem));

                        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        Intent intent = new Intent(context, ReminderBroadcastReceiver.class);
                        PendingIntent pi = PendingIntent.getBroadcast(context, editingItem.getPriority(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        // The old alarm is canceled before the new one is scheduled. In the
                        // reverse order, cancel would match the fresh PendingIntent and remove the
                        // new alarm too.
                        alarmMgr.cancel(pi);

                        scheduleAlarm(editingItem);

                        resetNewReminderLayout();
                        showRemindersUi();

                    } else {
                        Logger.debug(TAG, "Clicked on Reminder???");
                        // A new reminder with no title gets the default title, and with no color
                        // picked it gets the first checkbox, colors[0].
                        if (TextUtils.isEmpty(binding.reminderEditText.getText().toString())) {
                            binding.reminderEditText.setText(TextProvider.getInstance(context).defaultReminderTitle);
                        }
                        if (selectedCheckBox == null) {
                            selectedCheckBox = checkBoxes.get(0);
                        }
                        Logger.debug(TAG, "saveNewReminder: " + binding.datePicker.getDate());
                        ReminderItem newItem = new ReminderItem(binding.reminderEditText.getText().toString(),
                                binding.datePicker.getDate(),
                                colors[checkBoxes.indexOf(selectedCheckBox)],
                                generateId());
                        adapter.addItem(newItem);
                        binding.remindersRecyclerView.setVisibility(View.VISIBLE);
                        // Shows the list, which may have been hidden while empty, and scrolls it
                        // to the first row.
                        binding.remindersRecyclerView.smoothScrollToPosition(0);
                        scheduleAlarm(newItem);
                        resetNewReminderLayout();
                        showRemindersUi();

                        if (isAftercall) {
                            InputMethodManager inputMethodManager = (InputMethodManager) context.getApplicationContext()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(binding.rootLayout.getWindowToken(), 0);
                        }
                    }

                    try {
                        // Runs for both branches. If rootView is null at this point, the resulting
                        // exception is caught and only logged.
                        inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                    } catch (Exception e) {
                        Logger.debug(TAG, "onClick: " + e.getMessage());
                    }
                }
            });


            binding.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isAftercall) {
                        // Cancel is tracked as a stats event only in the aftercall.
                        StatsReceiver.trackAftercallEvent(context, "aftercall_click_reminder_cancel");
                    }
                    try {
                        inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                    } catch (Exception e) {
                        Logger.debug(TAG, "onClick: " + e.getMessage());
                    }
                    isEditing = false;
                    resetNewReminderLayout();
                    showRemindersUi();
                    if (isAftercall) {
                        InputMethodManager inputMethodManager = (InputMethodManager) context.getApplicationContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(binding.rootLayout.getWindowToken(), 0);
                    }
                }
            });
            // Clearing first keeps checkBoxes at seven entries when the page is rebuilt. Stale
            // boxes would otherwise push the new boxes' indexOf values past the end of colors. The
            // add order sets the mapping: colorOption1 to colors[0] through colorOption7 to
            // colors[6].
            checkBoxes.clear();
            checkBoxes.add(binding.colorOption1);
            checkBoxes.add(binding.colorOption2);
            checkBoxes.add(binding.colorOption3);
            checkBoxes.add(binding.colorOption4);
            checkBoxes.add(binding.colorOption5);
            checkBoxes.add(binding.colorOption6);
            checkBoxes.add(binding.colorOption7);

            binding.createButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each new reminder starts with the first color selected.
                    selectedCheckBox = checkBoxes.get(0);
                    showCreateNewUi();
                    if (isAftercall) {
                        StatsReceiver.trackEvent(context, "ac_reminder_create");
                    }
                }
            });
            // Clearing the transformation method shows the create text exactly as set, with no
            // all-caps transformation.
            binding.createButton.setTransformationMethod(null);
            // calendar only mirrors the picker. The save handlers read the date from datePicker
            // directly.
            binding.datePicker.setOnDateChangeListener(time -> setCalendarTime(time));


            Drawable calendarDrawable = AppCompatResources.getDrawable(context, R.drawable.calendar_icon);
            ViewUtil.tintDrawable(calendarDrawable, customization.getTextColor());
            Drawable calendarFilledDrawable = ViewUtil.copyWithTint(calendarDrawable, customization.getTextColor());
            // Alpha 95 gives the faded icon for an empty title and 255 the full one. The text
            // watcher swaps between them.
            calendarDrawable.setAlpha(95);
            calendarFilledDrawable.setAlpha(255);
            emptyBackground = calendarDrawable;
            filledBackground = calendarFilledDrawable;
            binding.calendarIcon.setBackgroundDrawable(calendarDrawable);
            // Sets the picker to its default time and starts a fresh calendar before the first
            // create.
            resetNewReminderLayout();

        }
        if (isAftercall) {
            // Runs on every call, including when the cached view is reused, so the aftercall
            // height is applied again.
            binding.remindersRecyclerView.setMaxHeight(10000);
            rootView.invalidate();
        }
        return rootView;

    }


    private void setCalendarTime(long time) {
        // Only keeps calendar in step with the picker; nothing in this class reads calendar when
        // saving.
        calendar.setTimeInMillis(time);
    }

}
