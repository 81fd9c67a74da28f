/*
 * Inflates the splash layout, then hands 2000 and this activity to
 * Util.waitForSecondsAndFinishSplash, which is left to time and end the screen.
 */
package com.aldelin.mobile.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.aldelin.mobile.R;
import com.aldelin.mobile.utils.Util;

/**
 * Launcher: shows the logo, then hands over to VisitorActivity.
 */
public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Util.waitForSecondsAndFinishSplash(2000, this);
    }
}
