/*
 * Shows the activity_call_history_block layout and nothing more: onCreate sets it as the content
 * view and wires no actions.
 */
package com.quasavel.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obvorio.apps.R;

import java.util.LinkedHashMap;

public final class CallHistoryBlockActivity extends AppCompatActivity {
    public CallHistoryBlockActivity() {
        super();
        new LinkedHashMap<>();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_call_history_block);
    }
}
