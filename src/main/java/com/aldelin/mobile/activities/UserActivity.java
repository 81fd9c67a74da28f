/*
 * Home screen for a signed-in outlet. It shows an account header with Account.ID_OUTLET and the
 * balance formatted as rupiah, a drawer of menu entries, and three buttons plus a logo on the base
 * screen. onCreate builds the profile, then the header, then the drawer, which embeds the header.
 * It then attaches ShowScheduleFormListener instances to the buttons, which differ only in their
 * final mode number. The fragment instances are static, so every instance of this activity shares
 * them. A back press closes the drawer or pops the back stack, and doBackPressed then retitles the
 * toolbar from the visible fragment, or restores the base title and shows the base views again
 * when none is visible.
 */
package com.aldelin.mobile.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.mikepenz.iconics.typeface.FontAwesome;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.accountswitcher.AccountHeader;
import com.mikepenz.materialdrawer.accountswitcher.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.rey.material.app.ThemeManager;
import com.rey.material.widget.Button;
import com.aldelin.mobile.R;
import com.aldelin.mobile.fragments.booking.BookingPaymentResultFragment;
import com.aldelin.mobile.fragments.user.HomeFragment;
import com.aldelin.mobile.fragments.user.PayBookingCodeFragment;
import com.aldelin.mobile.fragments.user.TermAndConditionFragment;
import com.aldelin.mobile.fragments.visitor.ScheduleFragment;
import com.aldelin.mobile.listeners.DrawerUserListener;
import com.aldelin.mobile.listeners.FPDrawerListener;
import com.aldelin.mobile.listeners.ShowScheduleFormListener;
import com.aldelin.mobile.utils.Account;
import com.aldelin.mobile.utils.InternetConnectionDetector;
import com.aldelin.mobile.utils.Tag;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class UserActivity extends AppCompatActivity {
    protected final Activity user = this;

    /**
     * Must be set before buildHeader runs, since the header adds this profile.
     */
    private IProfile profile;

    private AccountHeader headerResult = null;
    private Drawer result = null;

    /**
     * Static final, so each fragment is created once when the class loads and is reused across
     * activity recreations; their "title" arguments supply the toolbar titles.
     */
    private static final HomeFragment home = HomeFragment.newInstance("Beranda");
    private static final ScheduleFragment schedule = ScheduleFragment.newInstance("Cari Jadwal");
    private static final PayBookingCodeFragment payBooking = PayBookingCodeFragment.newInstance("Pembayaran KA Online");
    private static final TermAndConditionFragment termAndCondition = TermAndConditionFragment.newInstance("Syarat & Ketentuan");
    private static final BookingPaymentResultFragment paymentResult = BookingPaymentResultFragment.newInstance("Hasil Pembayaran");

    private Button searchScheduleButton;
    private Button termAndConditionButton;
    private Button paymentCodeButton;
    private ImageView logo;

    public InternetConnectionDetector cd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_user);
        setSupportActionBar(toolbar);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

        Locale locale = new Locale("id", "ID");
        // Currency format for id-ID with id-ID symbols, the currency symbol and grouping separator
        // fixed here, so the decimal separator is ','. Example: a balance of 1500000
        // shows as "Rp. " then grouped digits 1.500.000, then the ",-" suffix.
        DecimalFormat kursIndonesia = (DecimalFormat) DecimalFormat.getCurrencyInstance(locale);
        DecimalFormatSymbols formatRp = new DecimalFormatSymbols(locale);

        formatRp.setCurrencySymbol("Rp. ");
        formatRp.setGroupingSeparator('.');

        kursIndonesia.setDecimalFormatSymbols(formatRp);

        // The balance line reads, for example, "Saldo Rp. 1.500.000" followed by any decimal part
        // and ",-".
        profile = new ProfileDrawerItem()
                .withName(Account.ID_OUTLET)
                .withEmail("Saldo " + kursIndonesia.format(Account.BALANCE) + ",-")
                .withIcon(getResources().getDrawable(R.drawable.ic_profile1));

        // Order matters: headerResult must exist before initiateDrawer passes it to
        // withAccountHeader, or the drawer is built without a header.
        buildHeader(savedInstanceState);
        ThemeManager.init(this, 1, 0, null);

        searchScheduleButton = (Button) findViewById(R.id.search_schedule_button);
        termAndConditionButton = (Button) findViewById(R.id.term_and_condition_button);
        paymentCodeButton = (Button) findViewById(R.id.payment_code_button);
        logo = (ImageView) findViewById(R.id.logo);

        // The drawer is built before the listeners are attached because each listener receives
        // result, which would still be null before this call.
        initiateDrawer(savedInstanceState, toolbar, searchScheduleButton, termAndConditionButton, logo);

        // The final argument picks the mode: 1 for the search button, 2 for the payment code
        // button, 3 for the terms button; every listener gets the same drawer and views.
        searchScheduleButton.setOnClickListener(new ShowScheduleFormListener(this, result, searchScheduleButton, termAndConditionButton, paymentCodeButton, logo, 1));
        paymentCodeButton.setOnClickListener(new ShowScheduleFormListener(this, result, searchScheduleButton, termAndConditionButton, paymentCodeButton, logo, 2));
        termAndConditionButton.setOnClickListener(new ShowScheduleFormListener(this, result, searchScheduleButton, termAndConditionButton, paymentCodeButton, logo, 3));

        cd = new InternetConnectionDetector(getApplicationContext());
        // Enabled only after the drawer exists, which is why it is the last step.
        result.keyboardSupportEnabled(this, true);
    }

    @SuppressWarnings("unchecked")
    private void initiateDrawer(Bundle savedInstanceState, Toolbar toolbar, Button searchScheduleButton, Button termAndConditionButton, ImageView logo) {
        result = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withAccountHeader(headerResult)
                .addDrawerItems(
                        new PrimaryDrawerItem().withName("Beranda").withIcon(FontAwesome.Icon.faw_home).withIdentifier(21),
                        new DividerDrawerItem(),
                        new PrimaryDrawerItem().withName("Cari Jadwal").withIcon(FontAwesome.Icon.faw_calendar).withIdentifier(22),
                        new PrimaryDrawerItem().withName("Pembayaran KA Online").withIcon(FontAwesome.Icon.faw_money).withIdentifier(23),
                        new DividerDrawerItem(),
                        new PrimaryDrawerItem().withName(R.string.syarat).withIcon(FontAwesome.Icon.faw_newspaper_o).withIdentifier(24),
                        new DividerDrawerItem(),
                        new PrimaryDrawerItem().withName("Keluar").withIcon(FontAwesome.Icon.faw_mail_reply).withIdentifier(25),
                        new DividerDrawerItem(),
                        new PrimaryDrawerItem().withName("Tutup Aplikasi").withIcon(FontAwesome.Icon.faw_life_saver).withIdentifier(9)
                )
                .withOnDrawerItemClickListener(new DrawerUserListener(this, home, schedule, payBooking, termAndCondition, searchScheduleButton, termAndConditionButton, paymentCodeButton, logo))
                .withOnDrawerListener(new FPDrawerListener(this))
                .withSavedInstance(savedInstanceState)
                .build();
    }

    private void buildHeader(Bundle savedInstanceState) {
        // Profile images are hidden, so only the name and balance text of the single profile
        // appear over the header background.
        headerResult = new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(R.drawable.header)
                .addProfiles(profile)
                .withProfileImagesVisible(false)
                .withSavedInstance(savedInstanceState)
                .build();
    }

    public void switchToBookingPaymentResult() {
        // Pushes the payment result onto the user container's back stack; unlike the booking
        // screen, no counter is kept, and doBackPressed works out the state from the visible
        // fragments.
        if(getSupportActionBar() != null)
            getSupportActionBar().setTitle(paymentResult.getArguments().getString("title"));

        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_up, R.anim.slide_down)
                .replace(R.id.fragment_container_user, paymentResult)
                .addToBackStack(null)
                .commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The drawer's state goes into the bundle first, so withSavedInstance can restore it on
        // recreation.
        super.onSaveInstanceState(result.saveInstanceState(outState));
    }

    @Override
    public void onBackPressed() {
        // The superclass pops the stack, or finishes the activity when the stack is empty;
        // doBackPressed runs in either case.
        if(result != null && result.isDrawerOpen()) {
            result.closeDrawer();
        } else{
            super.onBackPressed();
            doBackPressed();
        }
    }

    /**
     * Every visible fragment with arguments sets the title, so when several match, the last in the
     * manager's list wins. When none is visible, for example after popping the only pushed
     * fragment, the base title returns and the logo and three buttons are made visible again.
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

                logo.setVisibility(View.VISIBLE);
                termAndConditionButton.setVisibility(View.VISIBLE);
                paymentCodeButton.setVisibility(View.VISIBLE);
                searchScheduleButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
