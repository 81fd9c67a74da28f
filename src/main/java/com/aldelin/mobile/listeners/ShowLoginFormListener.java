/*
 * On click, hides the logo and both buttons it was given, then selects drawer item 2.
 */
package com.aldelin.mobile.listeners;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.mikepenz.materialdrawer.Drawer;
import com.rey.material.widget.Button;

public class ShowLoginFormListener extends BaseEventListener {
    private Drawer result;
    private Button searchScheduleButton;
    private Button signInButton;
    private ImageView logo;

    public ShowLoginFormListener(Context context, Drawer result, Button searchScheduleButton, Button signInButton, ImageView logo) {
        super(context);
        this.result = result;
        this.searchScheduleButton = searchScheduleButton;
        this.signInButton = signInButton;
        this.logo = logo;
    }

    @Override
    public void onClick(View view) {
        this.logo.setVisibility(View.INVISIBLE);
        this.signInButton.setVisibility(View.INVISIBLE);
        this.searchScheduleButton.setVisibility(View.INVISIBLE);
        // Passing true fires the drawer's own click handling, so the drawer reacts as though the
        // user had tapped that item.
        this.result.setSelectionByIdentifier(2, true);
    }
}
