/*
 * A click listener that holds a CallLogFragment, four filter checkboxes and a popup window, and
 * forwards every click to CallLogFragment.onAllFilterSelected together with the clicked view.
 */
package com.quasavel.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;

public final class OptionsClickListener implements View.OnClickListener {

    public final CallLogFragment owner;


    public final PopupWindow popupWindow;
    public final CheckBox checkBoxOne;
    public final CheckBox checkBoxTwo;
    public final CheckBox checkBoxThree;
    public final CheckBox checkBoxFour;

    /**
     * The all, incoming, outgoing and missed checkboxes are stored as checkBoxOne to checkBoxFour,
     * in that order.
     */
    public OptionsClickListener(CallLogFragment callLogFragment, CheckBox all, CheckBox incoming,
                                CheckBox outgoing, CheckBox missed, PopupWindow popupWindow) {

        this.owner = callLogFragment;
        this.checkBoxOne = all;
        this.checkBoxTwo = incoming;
        this.checkBoxThree = outgoing;
        this.checkBoxFour = missed;
        this.popupWindow = popupWindow;
    }

    @Override
    public final void onClick(View view) {

        // The arguments are passed in constructor order, so swapping checkboxes at construction
        // changes which filter each one drives.
        CallLogFragment.onAllFilterSelected(this.owner,this.checkBoxOne,this.checkBoxTwo,this.checkBoxThree,
                this.checkBoxFour, this.popupWindow, view);
    }
}
