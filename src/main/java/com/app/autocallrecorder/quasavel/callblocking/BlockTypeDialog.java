/*
 * Small dialog offering three ways to add a block. Each option dismisses the dialog before it
 * calls the listener, so the dialog is already closing when BlockListView starts the chosen flow.
 */
package com.app.autocallrecorder.quasavel.callblocking;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.app.autocallrecorder.LayoutIds;
import com.app.autocallrecorder.ViewIds;

/**
 * Asks how to block. The listener gets 1 for picking a contact, 2 for typing a number and 3 for
 * the call log; BlockListView branches on exactly these values.
 */
public class BlockTypeDialog extends Dialog {

    private LinearLayout contactOption;
    private LinearLayout numberOption;
    private BlockTypeListener  listener;

    /**
     * The listener is kept until an option is tapped; the dialog itself never checks which option
     * was chosen.
     */
    public BlockTypeDialog(BlockListView activity, BlockTypeListener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.dialog_block_options);

        contactOption = findViewById(ViewIds.option_from_contacts);
        numberOption  = findViewById(ViewIds.option_enter_number);

        contactOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.onSelected(1);
            }
        });

        numberOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.onSelected(2);
            }
        });

        // The third option is looked up inline and follows the same dismiss-then-notify order as
        // the other two.
        findViewById(com.app.autocallrecorder.R.id.option_call_log).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.onSelected(3);
            }
        });
    }

    public interface BlockTypeListener {
        void onSelected(int type);
    }
}
