// Stand-in for the Calldorado SDK's caller-ID screen. After a call (opened by AftercallReceiver) it shows
// the after-call view the application registered, for the number in the extra "phone_number", and
// below it the reminders page, marked as shown after a call. For a manual search (ContactLookup) it
// shows the search's result line instead (extra "search_result").
package com.calldorado.ui.aftercall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calldorado.Calldorado;
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.reminder_page.ReminderPage;
import com.calldorado.ui.views.custom.CalldoradoCustomView;

public class CallerIdActivity extends AppCompatActivity {
    public static final String EXTRA_PHONE_NUMBER = "phone_number";
    public static final String EXTRA_SEARCH_RESULT = "search_result";
    private ReminderPage reminders;

    /** Opens the screen for a number: after a call (no search result) or with a search's result line. */
    public static void show(Context context, String number, String searchResult) {
        context.startActivity(new Intent(context, CallerIdActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_PHONE_NUMBER, number).putExtra(EXTRA_SEARCH_RESULT, searchResult));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        String result = getIntent().getStringExtra(EXTRA_SEARCH_RESULT);
        if (result != null) {
            TextView line = new TextView(this);
            line.setText(result);
            column.addView(line);
        } else {
            CalldoradoCustomView view = Calldorado.createAftercallCustomView(this, getIntent().getStringExtra(EXTRA_PHONE_NUMBER));
            if (view != null) {
                column.addView(view.getRootView());
            }
            reminders = new ReminderPage(this);
            reminders.isAftercall = true;
            // the page's views are shared by all pages: this screen drops an earlier screen's and builds its own
            reminders.aftercallDestroyed();
            column.addView(reminders.getRootView());
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(column);
        setContentView(scroll);
    }

    @Override
    protected void onDestroy() {
        if (reminders != null) reminders.aftercallDestroyed();
        super.onDestroy();
    }
}
