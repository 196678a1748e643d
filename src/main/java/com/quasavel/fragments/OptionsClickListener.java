package com.quasavel.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;

/**
 * Carries the popup and its four check boxes, so a click can be forwarded to
 * CallLogFragment.onAllFilterSelected together with the clicked view.
 */
public final class OptionsClickListener implements View.OnClickListener {

    public final CallLogFragment owner;


    public final PopupWindow popupWindow;
    public final CheckBox checkBoxOne;
    public final CheckBox checkBoxTwo;
    public final CheckBox checkBoxThree;
    public final CheckBox checkBoxFour;

    public OptionsClickListener(CallLogFragment callLogFragment, CheckBox itemView, CheckBox itemView1,
                                CheckBox itemView4, CheckBox itemView5, PopupWindow popupWindow) {

        this.owner = callLogFragment;
        this.checkBoxOne = itemView;
        this.checkBoxTwo = itemView1;
        this.checkBoxThree = itemView4;
        this.checkBoxFour = itemView5;
        this.popupWindow = popupWindow;
    }

    @Override
    public final void onClick(View view) {

        CallLogFragment.onAllFilterSelected(this.owner,this.checkBoxOne,this.checkBoxTwo,this.checkBoxThree,
                this.checkBoxFour, this.popupWindow, view);
    }
}
