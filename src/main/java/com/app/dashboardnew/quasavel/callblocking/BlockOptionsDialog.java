/*
 * Shows two choices and reports them to OptionListener: 1 for picking from contacts and 2 for
 * entering a number. Each click dismisses the dialog before calling the listener, so the follow-up
 * picker or dialog opens once this one has closed. The listener is called without a null check, so
 * it must be supplied.
 */
package com.app.dashboardnew.quasavel.callblocking;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.app.autocallrecorder.LayoutIds;
import com.app.autocallrecorder.ViewIds;

public class BlockOptionsDialog extends Dialog
{
    private LinearLayout firstOption;

    private LinearLayout secondOption;

    private OptionListener listener;

    public BlockOptionsDialog(BlockListView activity, OptionListener listener)
    {
        super(activity);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.dialog_block_options);

        firstOption = findViewById(ViewIds.option_from_contacts);
        secondOption = findViewById(ViewIds.option_enter_number);

        firstOption.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
                listener.onOptionSelected(1);
            }
        });

        secondOption.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
                listener.onOptionSelected(2);
            }
        });
    }

    /**
     * Callback that receives the chosen option number; BlockListView's add button is the caller
     * that acts on it.
     */
    public interface OptionListener
    {
        void onOptionSelected(int option);
    }
}
