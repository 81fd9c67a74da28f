/*
 * Routes clicks on the visitor's navigation drawer. Identifier 9 asks before closing the app, and
 * identifier 5 shows the about fragment in the visitor container on the back stack. Every other
 * identifier is ignored, and the method always returns false.
 */
package com.aldelin.mobile.listeners;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.aldelin.mobile.R;
import com.aldelin.mobile.fragments.visitor.AboutFragment;
import com.aldelin.mobile.utils.Util;

public class DrawerVisitorListener implements Drawer.OnDrawerItemClickListener {
    private
    AppCompatActivity context;

    private
    AboutFragment about;

    public DrawerVisitorListener(AppCompatActivity context,
                                 AboutFragment about) {
        this.context = context;
        this.about = about;
    }

    @Override
    public boolean onItemClick(AdapterView<?> parent, View view, int position, long id, IDrawerItem drawerItem) {
        if (drawerItem != null && drawerItem instanceof Nameable) {
            Fragment fragment = null;
            // This is the same close-app confirmation as in the user drawer: the app closes only
            // from the positive action, after the given delay.
            if (drawerItem.getIdentifier() == 9) {
                SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {

                    @Override
                    public void onPositiveActionClicked(DialogFragment dialogFragment) {
                        super.onPositiveActionClicked(dialogFragment);
                        Util.waitForSecondsAndFinish(1000, context);
                    }

                    @Override
                    public void onNegativeActionClicked(DialogFragment dialogFragment) {
                        super.onNegativeActionClicked(dialogFragment);
                    }
                };

                builder.message("Terima kasih sudah menggunakan aplikasi pemesanan tiket kereta FastKAI.\nDapatkan terus keuntungan dari setiap transaksi Anda.\nPastikan selalu transaksi bersama FastKAI.\nTutup aplikasi sekarang?")
                        .title("Konfirmasi")
                        .positiveAction("YA")
                        .negativeAction("TIDAK");

                DialogFragment dialogFragment = DialogFragment.newInstance(builder);
                dialogFragment.show(context.getSupportFragmentManager(), null);
            }  else if (drawerItem.getIdentifier() == 5) {
                // In this branch the fragment is always the about fragment, so the title and
                // transaction below never see null.
                if (drawerItem.getIdentifier() == 5) {
                    fragment = about;
                }

                if (context.getSupportActionBar() != null) {
                    // The about fragment must carry arguments with a "title" string, or this line
                    // throws.
                    context.getSupportActionBar().setTitle(fragment.getArguments().getString("title"));
                }

                // Uses fragment_container rather than the user container, and the fragment slides
                // up in and down out.
                context.getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_up, R.anim.slide_down)
                        .replace(R.id.fragment_container, fragment)
                        .addToBackStack(null)
                        .commit();
            }
        }

        return false;
    }
}
