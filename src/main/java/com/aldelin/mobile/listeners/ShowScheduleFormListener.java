/*
 * On click, hides the logo and three buttons, then selects a drawer item. The item is chosen by
 * the host activity's type and, outside VisitorActivity, by the menu number given at construction.
 */
package com.aldelin.mobile.listeners;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.mikepenz.materialdrawer.Drawer;
import com.rey.material.widget.Button;
import com.aldelin.mobile.activities.VisitorActivity;

public class ShowScheduleFormListener extends BaseEventListener {
    private Drawer result;
    private Button searchScheduleButton;
    private Button termAndConditionButton;
    private Button paymentButton;
    private ImageView logo;
    private int menu = 0;

    public ShowScheduleFormListener(Context context, Drawer result, Button searchScheduleButton, Button termAndConditionButton, Button paymentButton, ImageView logo, int menu) {
        super(context);
        this.result = result;
        this.searchScheduleButton = searchScheduleButton;
        this.termAndConditionButton = termAndConditionButton;
        this.paymentButton = paymentButton;
        this.logo = logo;
        this.menu = menu;
    }

    @Override
    public void onClick(View view) {
        this.logo.setVisibility(View.INVISIBLE);
        this.termAndConditionButton.setVisibility(View.INVISIBLE);
        this.paymentButton.setVisibility(View.INVISIBLE);
        this.searchScheduleButton.setVisibility(View.INVISIBLE);
        // Inside VisitorActivity the menu number is ignored and item 1 is always selected, with
        // its click handling fired.
        if (this.context instanceof VisitorActivity) {
            this.result.setSelectionByIdentifier(1, true);
        } else {
            // Menu 1, 2 and 3 map to items 22, 23 and 24. Any other value, including the default
            // 0, selects nothing, though the views above stay hidden.
            if (this.menu == 1)
                this.result.setSelectionByIdentifier(22, true);
            else if (this.menu == 2)
                this.result.setSelectionByIdentifier(23, true);
            else if (this.menu == 3)
                this.result.setSelectionByIdentifier(24, true);
        }
    }
}
