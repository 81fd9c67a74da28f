/*
 * Sign-in screen for visitors: a toolbar, a two-item drawer, and an outlet ID and PIN form whose
 * button is handled by SignInListener with a connection detector. onCreate builds the drawer
 * before wiring the form, so result exists when keyboard support is enabled at the end. A back
 * press closes an open drawer first. Otherwise it pops the fragment stack and then resets the
 * toolbar title from the visible fragment's "title" argument, or to the base title. The fragment
 * instances are static and shared across activity instances.
 */
package com.aldelin.mobile.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

import com.mikepenz.iconics.typeface.FontAwesome;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.rey.material.app.ThemeManager;
import com.aldelin.mobile.R;
import com.aldelin.mobile.fragments.visitor.AboutFragment;
import com.aldelin.mobile.fragments.visitor.ScheduleFragment;
import com.aldelin.mobile.fragments.visitor.SignInFragment;
import com.aldelin.mobile.listeners.DrawerVisitorListener;
import com.aldelin.mobile.listeners.FPDrawerListener;
import com.aldelin.mobile.listeners.SignInListener;
import com.aldelin.mobile.utils.InternetConnectionDetector;
import com.aldelin.mobile.utils.Tag;

import java.util.List;

public class VisitorActivity extends AppCompatActivity {
    private static final ScheduleFragment schedule = ScheduleFragment.newInstance("Cari Jadwal");
    private static final SignInFragment signIn = SignInFragment.newInstance("Masuk");
    /**
     * Passed to DrawerVisitorListener, which receives it with each drawer click.
     */
    private static final AboutFragment about = AboutFragment.newInstance("Tentang FastKAI");

    private Drawer result = null;

    InternetConnectionDetector cd;
    Boolean isConnectionExist = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ThemeManager.init(this, 1, 0, null);

        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

        initiateDrawer(savedInstanceState, toolbar);

        Button button = (Button) findViewById(R.id.sign_in_button);

        EditText idOutletInput = (EditText) findViewById(R.id.id_outlet_input);
        EditText pinInput = (EditText) findViewById(R.id.pin_input);

        // Sets the keyboard Next order: outlet ID moves to PIN, and PIN moves to the view with id
        // request_key_input.
        pinInput.setNextFocusDownId(R.id.request_key_input);
        idOutletInput.setNextFocusDownId(R.id.pin_input);
        // Focus starts on the outlet ID field when the screen opens.
        idOutletInput.requestFocus();

        cd = new InternetConnectionDetector(getApplicationContext());
        // The detector is created first because the listener takes it at construction.
        button.setOnClickListener(new SignInListener(this, cd));

        result.keyboardSupportEnabled(this, true);
    }

    private void initiateDrawer(Bundle savedInstanceState, Toolbar toolbar) {
        // Items carry identifiers 5 and 9, and the divider carries none; DrawerVisitorListener
        // decides what a click does.
        result = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .addDrawerItems(
                        new PrimaryDrawerItem().withName("Tentang FastKAI").withIcon(FontAwesome.Icon.faw_question_circle).withIdentifier(5),
                        new DividerDrawerItem(),
                        new PrimaryDrawerItem().withName("Tutup Aplikasi").withIcon(FontAwesome.Icon.faw_life_saver).withIdentifier(9)
                )
                .withOnDrawerItemClickListener(new DrawerVisitorListener(this, about))
                .withOnDrawerListener(new FPDrawerListener(this))
                .withAnimateDrawerItems(true)
                .withSavedInstance(savedInstanceState)
                .build();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The drawer writes its state into the bundle before the superclass saves it, matching
        // withSavedInstance in initiateDrawer.
        super.onSaveInstanceState(result.saveInstanceState(outState));
    }

    @Override
    public void onBackPressed() {
        if(result != null && result.isDrawerOpen()) {
            result.closeDrawer();
        } else {
            super.onBackPressed();
            doBackPressed();
        }
    }

    /**
     * Only the title is reset here; this screen has no base views to show again. When several
     * visible fragments have arguments, the last one checked sets the title.
     */
    private void doBackPressed() {
        if(getSupportActionBar() != null) {
            boolean isBase = true;
            FragmentManager fragmentManager = getSupportFragmentManager();
            List<Fragment> fragments = fragmentManager.getFragments();

            if(fragments != null) {
                for(Fragment fragmentNow : fragments) {
                    if(fragmentNow != null && fragmentNow.isVisible() && fragmentNow.getArguments() != null) {
                        getSupportActionBar().setTitle(fragmentNow.getArguments().getString("title"));
                        Log.i(Tag.INFO, fragmentNow.getArguments().getString("title"));
                        isBase = false;
                    }
                }
            }

            if(isBase) {
                getSupportActionBar().setTitle("FastKAI Mobile");
            }
        }
    }
}
