/*
 * Hides the soft keyboard of the given activity each time the navigation drawer finishes opening.
 * Closing and sliding the drawer do nothing.
 */
package com.aldelin.mobile.listeners;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.util.KeyboardUtil;

public class FPDrawerListener implements Drawer.OnDrawerListener {

    private AppCompatActivity context;

    public FPDrawerListener(AppCompatActivity context) {
        this.context = context;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        KeyboardUtil.hideKeyboard(context);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }
}
