/*
 * Routes clicks on the logged-in user's navigation drawer. Identifier 9 asks before closing the
 * app, and 25 asks before logging out to the visitor screen. Identifiers 22 to 24 swap one of
 * three held fragments into the user container and hide the home logo and buttons. Any other
 * identifier pops one back-stack entry and shows those widgets again, so the widgets stay visible
 * only while no menu fragment is opened from here.
 */
package com.aldelin.mobile.listeners;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.Button;
import com.aldelin.mobile.R;
import com.aldelin.mobile.activities.VisitorActivity;
import com.aldelin.mobile.fragments.user.HomeFragment;
import com.aldelin.mobile.fragments.user.PayBookingCodeFragment;
import com.aldelin.mobile.fragments.user.TermAndConditionFragment;
import com.aldelin.mobile.fragments.visitor.ScheduleFragment;
import com.aldelin.mobile.uis.InfoDialog;
import com.aldelin.mobile.utils.Account;
import com.aldelin.mobile.utils.Util;

/**
 * The caller creates the fragments, and each click reuses the same instance when replacing it back
 * in.
 */
public class DrawerUserListener implements Drawer.OnDrawerItemClickListener {
    private
    AppCompatActivity context;

    private
    HomeFragment home;
    private
    ScheduleFragment schedule;
    private
    PayBookingCodeFragment payBooking;
    private
    TermAndConditionFragment syaratKetentuan;

    /**
     * Home-screen widgets that this listener hides when a menu fragment opens and shows again when
     * returning home.
     */
    private Button searchScheduleButton;
    private Button termAndConditionButton;
    private Button paymentCodeButton;
    private ImageView logo;

    public DrawerUserListener(AppCompatActivity context,
                              HomeFragment home,
                              ScheduleFragment schedule,
                              PayBookingCodeFragment payBooking,
                              TermAndConditionFragment syaratKetentuan,
                              Button searchScheduleButton,
                              Button termAndConditionButton,
                              Button paymentCodeButton,
                              ImageView logo) {
        this.context = context;
        this.home = home;
        this.schedule = schedule;
        this.payBooking = payBooking;
        this.syaratKetentuan = syaratKetentuan;

        this.searchScheduleButton = searchScheduleButton;
        this.termAndConditionButton = termAndConditionButton;
        this.paymentCodeButton = paymentCodeButton;
        this.logo = logo;
    }

    @Override
    public boolean onItemClick(AdapterView<?> parent, View view, int position, long id, IDrawerItem drawerItem) {
        // Items that are null or not Nameable are ignored, and the method falls through to return
        // false.
        if (drawerItem != null && drawerItem instanceof Nameable) {
            Fragment fragment = null;
            // Identifier 9 only shows a confirmation; the app closes only from the positive
            // action.
            if (drawerItem.getIdentifier() == 9) {
                SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {

                    @Override
                    public void onPositiveActionClicked(DialogFragment dialogFragment) {
                        super.onPositiveActionClicked(dialogFragment);
                        // The builder's default handling runs first, and then the activity is
                        // finished after the given delay.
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
            } else {
                // Identifiers 22, 23 and 24 open schedule, payBooking and syaratKetentuan. All
                // three hide the same four home widgets first.
                if (drawerItem.getIdentifier() == 22) {
                    logo.setVisibility(View.INVISIBLE); // ini dipake untuk ngeilangin logo pas di menu jadwal
                    termAndConditionButton.setVisibility(View.INVISIBLE);
                    searchScheduleButton.setVisibility(View.INVISIBLE);
                    paymentCodeButton.setVisibility(View.INVISIBLE);
                    fragment = schedule;
                } else if (drawerItem.getIdentifier() == 23) {
                    logo.setVisibility(View.INVISIBLE);
                    termAndConditionButton.setVisibility(View.INVISIBLE);
                    searchScheduleButton.setVisibility(View.INVISIBLE);
                    paymentCodeButton.setVisibility(View.INVISIBLE);
                    fragment = payBooking;
                } else if (drawerItem.getIdentifier() == 24) {
                    logo.setVisibility(View.INVISIBLE);
                    termAndConditionButton.setVisibility(View.INVISIBLE);
                    searchScheduleButton.setVisibility(View.INVISIBLE);
                    paymentCodeButton.setVisibility(View.INVISIBLE);
                    fragment = syaratKetentuan;
                } else if (drawerItem.getIdentifier() == 25) {

                    SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {

                        @Override
                        public void onPositiveActionClicked(DialogFragment dialogFragment) {
                            // Logout clears the static login flag before starting the visitor
                            // activity and finishing this one, so the flag is already false when
                            // the new screen starts.
                            Account.IS_LOGIN = false;
                            InfoDialog.show(context.getSupportFragmentManager(), "Logout", "Anda telah keluar dari akun anda.");
                            context.startActivity(new Intent(context, VisitorActivity.class));
                            context.finish();

                            super.onPositiveActionClicked(dialogFragment);
                        }

                        @Override
                        public void onNegativeActionClicked(DialogFragment dialogFragment) {
                            super.onNegativeActionClicked(dialogFragment);
                        }
                    };

                    // This dialog sets no title, unlike the close-app dialog.
                    builder.message("Terima kasih sudah menggunakan aplikasi pemesanan tiket kereta FastKAI.\nDapatkan terus keuntungan dari setiap transaksi Anda.\nPastikan selalu transaksi bersama FastKAI.\nKeluar aplikasi sekarang?")
                            .positiveAction("YA")
                            .negativeAction("TIDAK");

                    DialogFragment dialogFragment = DialogFragment.newInstance(builder);
                    dialogFragment.show(context.getSupportFragmentManager(), null);

                } else {

                    // Any unmatched identifier pops one back-stack entry. The fragment manager
                    // queues the pop rather than running it at once, while the widgets are shown
                    // straight away.
                    context.getSupportFragmentManager().popBackStack();

                    logo.setVisibility(View.VISIBLE);
                    termAndConditionButton.setVisibility(View.VISIBLE);
                    searchScheduleButton.setVisibility(View.VISIBLE);
                    paymentCodeButton.setVisibility(View.VISIBLE);
                }

                // The fragment is set only for identifiers 22 to 24, so the logout and home
                // branches skip this block.
                if (fragment != null) {
                    if (context.getSupportActionBar() != null) {
                        // Each fragment must carry arguments with a "title" string; missing
                        // arguments throw here.
                        context.getSupportActionBar().setTitle(fragment.getArguments().getString("title"));
                    }
                    // The schedule fragment is swapped in without custom animations, while the
                    // others slide up in and slide down out. All of them go on the back stack, so
                    // the home item can pop them.
                    if (drawerItem.getIdentifier() == 22) {
                        context.getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.fragment_container_user, fragment)
                                .addToBackStack(null)
                                .commit();
                    } else {
                        context.getSupportFragmentManager()
                                .beginTransaction()
                                .setCustomAnimations(R.anim.slide_up, R.anim.slide_down)
                                .replace(R.id.fragment_container_user, fragment)
                                .addToBackStack(null)
                                .commit();
                    }
                }
            }
        }

        // Returning false reports the click to the drawer library as not consumed.
        return false;
    }
}
