/*
 * Builds and backs a train booking form: it reads the chosen trip, price and passenger counts from
 * MemoryStore, fills a header, and reveals up to four adult, child and infant passenger blocks
 * that already exist in the inflated layout. onCreateView calls the prepare methods in turn; each
 * one wires text watchers and click dialogs onto the blocks its count selects, and the book button
 * gets a DoBookingListener that holds this fragment and the root view. The buyer phone watcher and
 * the first adult's phone and ID watchers write into MemoryStore, and the copy dialogs on later
 * passenger blocks read those keys back. The public checks and info getters take the root view and
 * read the same blocks to validate input and to serialise passengers into colon-joined lists.
 */
package com.aldelin.mobile.fragments.booking;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.Button;
import com.aldelin.mobile.R;
import com.aldelin.mobile.listeners.DoBookingListener;
import com.aldelin.mobile.uis.FPDatePickerDialog;
import com.aldelin.mobile.uis.InfoDialog;
import com.aldelin.mobile.utils.InternetConnectionDetector;
import com.aldelin.mobile.utils.MemoryStore;
import com.aldelin.mobile.utils.Util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BookingFormFragment extends Fragment {
    /**
     * Argument key under which newInstance stores the title in the fragment's arguments bundle.
     */
    private static final String KEY_TITLE = "title";
    /**
     * Connection detector built from the hosting activity in onCreateView and handed to the
     * booking listener; it is null until the view has been created.
     */
    InternetConnectionDetector cd;

    /**
     * Passes the title through the arguments bundle rather than a constructor, since Android keeps
     * arguments and restores them when it recreates the fragment with the no-argument constructor.
     */
    public static BookingFormFragment newInstance(String title) {
        BookingFormFragment fragment = new BookingFormFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself; attaching it here as well would give the view a parent twice.
        View rootView = inflater.inflate(R.layout.fragment_booking_form, container, false);
        cd = new InternetConnectionDetector(getActivity());

        // Every prepare step reads request_* keys from MemoryStore, so those keys must be stored
        // before this view is created; a missing passenger count unboxes null and throws
        // NullPointerException.
        prepareBaseViewInformation(rootView);
        prepareAdultForm(rootView);
        prepareChildForm(rootView);
        prepareBabyForm(rootView);

        Button doBookButton = (Button) rootView.findViewById(R.id.do_book_button);
        // The listener gets both this fragment and the root view, which is what the public
        // validation and info methods below require as their parameter.
        DoBookingListener bookingListener = new DoBookingListener(getActivity(), this, rootView, cd);
        doBookButton.setOnClickListener(bookingListener);

        return rootView;
    }

    /**
     * set generic header, prefill buyer phone number from the device line number
     */
    private void prepareBaseViewInformation(View rootView) {
        // The device line number is used only to prefill the buyer phone field; getLine1Number may
        // return null, which the check below treats like any unusable number.
        TelephonyManager tMgr =(TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNumber = tMgr.getLine1Number();
        // Only numbers beginning with 62 are kept, with that leading 62 replaced by a single 0, so
        // 628123456789 becomes 08123456789; the anchored pattern leaves a later 62 inside the
        // number untouched, and any other or missing number leaves the field empty.
        if (phoneNumber != null && phoneNumber.startsWith("62")) {
            phoneNumber = phoneNumber.replaceAll("^62", "0");
        } else {
            phoneNumber = "";
        }

        TextView headerMain = (TextView) rootView.findViewById(R.id.header_main);
        // The stored train name carries '+' where spaces belong, so each '+' is turned back into a
        // space before a dash and the train type label that Util derives from request_class are
        // appended; both keys must hold strings or the casts fail.
        headerMain.setText(((String) MemoryStore.get(getActivity(), "request_train_name")).replace("+", " ") + " - " + Util.getTrainType((String) MemoryStore.get(getActivity(), "request_class")));

        TextView headerInfo1 = (TextView) rootView.findViewById(R.id.header_info1);
        // String concatenation calls toString on each stored value, so a missing departure or
        // destination shows as the text null instead of throwing.
        headerInfo1.setText(MemoryStore.get(getActivity(), "request_departure") + " - " + MemoryStore.get(getActivity(), "request_destination"));

        TextView headerInfo2 = (TextView) rootView.findViewById(R.id.header_info2);
        headerInfo2.setText((String) MemoryStore.get(getActivity(), "request_date_departure"));

        Locale locale = new Locale("id", "ID");
        DecimalFormat kursIndonesia = (DecimalFormat) DecimalFormat.getCurrencyInstance(locale);
        DecimalFormatSymbols formatRp = new DecimalFormatSymbols(locale);

        // The id-ID currency formatter keeps the locale's other symbols but gets "Rp. " as its
        // currency sign and a dot as the grouping separator, so a price of 150000 appears grouped
        // as 150.000 after "Rp. ", and ",-" is appended after the formatted amount.
        formatRp.setCurrencySymbol("Rp. ");
        formatRp.setGroupingSeparator('.');
        kursIndonesia.setDecimalFormatSymbols(formatRp);
        TextView headerInfo3 = (TextView) rootView.findViewById(R.id.header_info3);
        // DecimalFormat.format(Object) only accepts Number values, so request_total_price must be
        // stored as a number; a string there raises IllegalArgumentException.
        headerInfo3.setText("Harga : " + kursIndonesia.format(MemoryStore.get(getActivity(), "request_total_price")) + ",-");


        final EditText phoneNumberInput = (EditText) rootView.findViewById(R.id.booking_buyer_phone_input);
        // The watcher is attached before the field is prefilled below, so the prefill itself
        // passes through afterTextChanged and lands in MemoryStore; the first adult's copy dialog
        // reads buyer_phone_number and calls toString on it, which needs a stored value.
        phoneNumberInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, keeping buyer_phone_number equal to the current field
                // text, including an empty string when the user clears it.
                MemoryStore.set(getActivity(), "buyer_phone_number", phoneNumberInput.getText().toString());
            }
        });

        if (phoneNumber != null) {
            // Prefills the buyer phone with the normalised device number, which is an empty string
            // when the number could not be used.
            phoneNumberInput.setText(phoneNumber);
        }
        else {
            phoneNumberInput.setText("00000");
        }

    }

    /**
     * adult form filter,
     * manage visibility
     * add some listener
     */
    private void prepareAdultForm(View rootView) {
        // One block is prepared per requested adult; getAdultFormView maps only indexes 0 to 3, so
        // a count above four reaches a null view and fails at findViewById, while zero adults
        // leaves every adult block as the layout defines it.
        int adult = (int) MemoryStore.get(getActivity(), "request_adult");
        for (int i = 0; i < adult; i++) {
            View layoutPassengerAdult = getAdultFormView(rootView, i);

            // Blocks at indexes beyond the count are never visited, so their visibility stays as
            // defined in the layout.
            if (i < adult) layoutPassengerAdult.setVisibility(View.VISIBLE);

            final EditText name = (EditText) layoutPassengerAdult.findViewById(R.id.passenger_adult_input);
            name.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The notice fires when the length becomes exactly 25 after a change, such as
                    // typing the 25th character or deleting from 26 back to 25, and not for each
                    // further character typed past 25.
                    if (s.length() == 25) {
                        InfoDialog.show(getActivity().getSupportFragmentManager(), "Informasi", "Nama penumpang max. 25 karakter, jika lebih nama belakang dapat disingkat.");
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // Only the first adult gets the phone and ID watchers and the copy dialog; the values
            // those watchers store are what the child and infant blocks offer to copy.
            if (i == 0) {
                final EditText phoneNumber = (EditText) layoutPassengerAdult.findViewById(R.id.passenger_adult_nohp_input);
                phoneNumber.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Stores the first adult's phone under passenger1_phone_number on every
                        // edit; the child phone dialog reads this key.
                        MemoryStore.set(getActivity(), "passenger1_phone_number", phoneNumber.getText().toString());
                    }
                });

                if (i == 0) {
                    // Making the field non-focusable lets the first tap reach the click listener,
                    // so the copy question comes up instead of the keyboard; either dialog button
                    // makes it focusable again so the user can type.
                    phoneNumber.setFocusable(false);

                    phoneNumber.setOnClickListener(new View.OnClickListener() {
                        // Per-field tap counter starting at 0: the dialog is offered only while
                        // the field is empty and the count is even, so taps with counts 0, 2, 4
                        // ask and taps with counts 1, 3 pass silently, even if the field is still
                        // empty.
                        private int count = 0;

                        @Override
                        public void onClick(View textView) {
                            if (phoneNumber.getText().toString().equalsIgnoreCase("") && (count%2) == 0) {
                                SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {

                                    @Override
                                    public void onPositiveActionClicked(DialogFragment dialogFragment) {
                                        // Copies whatever the buyer field watcher last stored
                                        // under buyer_phone_number into this field, which in turn
                                        // fires this field's own watcher and updates
                                        // passenger1_phone_number.
                                        phoneNumber.setText(MemoryStore.get(getActivity(), "buyer_phone_number").toString());
                                        phoneNumber.setFocusableInTouchMode(true);
                                        phoneNumber.setFocusable(true);

                                        super.onPositiveActionClicked(dialogFragment);
                                    }

                                    @Override
                                    public void onNegativeActionClicked(DialogFragment dialogFragment) {
                                        phoneNumber.setFocusableInTouchMode(true);
                                        phoneNumber.setFocusable(true);

                                        super.onPositiveActionClicked(dialogFragment);
                                    }
                                };

                                // The message asks whether to reuse the buyer's phone number; YA
                                // copies it and TIDAK only unlocks the field for typing.
                                builder.message("Apakah ingin diisi dengan nilai sama dengan No. Telp Pembeli?")
                                        .title("Informasi")
                                        .positiveAction("YA")
                                        .negativeAction("TIDAK");
                                DialogFragment dialogFragment = DialogFragment.newInstance(builder);
                                dialogFragment.show(getActivity().getSupportFragmentManager(), null);
                            }
                            count++;
                        }
                    });
                }

                // The first adult's ID field gets no click dialog, only a watcher that mirrors its
                // text.
                final EditText idNumber = (EditText) layoutPassengerAdult.findViewById(R.id.passenger_adult_id_card_input);
                idNumber.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Stores the first adult's ID under passenger1_id_card_number on every
                        // edit; the child and infant ID dialogs read this key.
                        MemoryStore.set(getActivity(), "passenger1_id_card_number", idNumber.getText().toString());
                    }
                });
            }
        }
    }

    /**
     * prepare child form
     * manage visibility
     * add some listener
     */
    private void prepareChildForm(View rootView) {
        // Same unboxing precondition as the adult count: request_child must be stored, and only
        // values 0 to 4 map to existing child blocks.
        int child = (int) MemoryStore.get(getActivity(), "request_child");
        // The child header view is hidden whenever at least one child is requested; with zero
        // children it keeps its layout visibility.
        if (child > 0) (rootView.findViewById(R.id.passenger_child_layout_header)).setVisibility(View.GONE);
        for (int j = 0; j < child; j++) {
            View layoutPassengerChild = getChildFormView(rootView, j);
            EditText name = (EditText) layoutPassengerChild.findViewById(R.id.passenger_child_input);
            // Same 25-character notice as on the adult name fields.
            name.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() == 25) {
                        InfoDialog.show(getActivity().getSupportFragmentManager(), "Informasi", "Nama penumpang max. 25 karakter, jika lebih nama belakang dapat disingkat.");
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            final TextView birthDate = (TextView) layoutPassengerChild.findViewById(R.id.passenger_date_child_input);
            birthDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap opens a fresh child birth date picker built from the tapped field,
                    // shown through getFragmentManager with no tag.
                    DialogFragment fragment = FPDatePickerDialog.getChildBirthDatePicker(birthDate);
                    fragment.show(getFragmentManager(), null);
                }
            });
            final TextView idCard = (TextView) layoutPassengerChild.findViewById(R.id.passenger_child_id_card_input);
            idCard.setOnClickListener(new View.OnClickListener() {

                // Same even-count rule as on the first adult's phone; this field is not made
                // non-focusable here, so whether a tap reaches this listener depends on the
                // field's layout settings.
                private int count = 0;

                @Override
                public void onClick(View textView) {
                    if (idCard.getText().toString().equalsIgnoreCase("") && (count%2) == 0) {
                        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {

                            @Override
                            public void onPositiveActionClicked(DialogFragment dialogFragment) {
                                // Copies the first adult's stored ID number, which is written only
                                // by that field's watcher; before that the field stays empty.
                                idCard.setText((String) MemoryStore.get(getActivity(), "passenger1_id_card_number"));
                                idCard.setFocusableInTouchMode(true);
                                idCard.setFocusable(true);

                                super.onPositiveActionClicked(dialogFragment);
                            }

                            @Override
                            public void onNegativeActionClicked(DialogFragment dialogFragment) {
                                idCard.setFocusableInTouchMode(true);
                                idCard.setFocusable(true);

                                super.onPositiveActionClicked(dialogFragment);
                            }
                        };

                        // The message asks whether the ID should match the first adult passenger;
                        // YA copies the stored ID, TIDAK only makes the field focusable.
                        builder.message("Apakah id card disamakan dengan penumpang dewasa pertama?")
                                .title("Informasi")
                                .positiveAction("YA")
                                .negativeAction("TIDAK");
                        DialogFragment dialogFragment = DialogFragment.newInstance(builder);
                        dialogFragment.show(getActivity().getSupportFragmentManager(), null);
                    }
                    count++;
                }
            });
            final TextView phoneNumber = (TextView) layoutPassengerChild.findViewById(R.id.passenger_child_nohp_input);
            phoneNumber.setOnClickListener(new View.OnClickListener() {

                private int count = 0;

                @Override
                public void onClick(View textView) {
                    // Offers to copy the first adult's phone only while this field is empty and on
                    // even tap counts, as for the ID field above.
                    if (phoneNumber.getText().toString().equalsIgnoreCase("") && (count%2) == 0) {
                        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {

                            @Override
                            public void onPositiveActionClicked(DialogFragment dialogFragment) {
                                // Copies the first adult's stored phone number, which is written
                                // only by that field's watcher; before that the field stays empty.
                                phoneNumber.setText((String) MemoryStore.get(getActivity(), "passenger1_phone_number"));
                                phoneNumber.setFocusableInTouchMode(true);
                                phoneNumber.setFocusable(true);

                                super.onPositiveActionClicked(dialogFragment);
                            }

                            @Override
                            public void onNegativeActionClicked(DialogFragment dialogFragment) {
                                phoneNumber.setFocusableInTouchMode(true);
                                phoneNumber.setFocusable(true);

                                super.onPositiveActionClicked(dialogFragment);
                            }
                        };

                        // The message asks whether the phone number should match the first adult
                        // passenger's.
                        builder.message("Apakah nomor hp disamakan dengan penumpang dewasa pertama?")
                                .title("Informasi")
                                .positiveAction("YA")
                                .negativeAction("TIDAK");
                        DialogFragment dialogFragment = DialogFragment.newInstance(builder);
                        dialogFragment.show(getActivity().getSupportFragmentManager(), null);
                    }
                    count++;
                }
            });


            // Each child block is shown only after all of its listeners are attached, within the
            // same loop pass.
            if (j < child) layoutPassengerChild.setVisibility(View.VISIBLE);
        }
    }

    /**
     * prepare baby form
     * manage visibility
     * add some listener
     */
    private void prepareBabyForm(View rootView) {
        // Same unboxing precondition as the other counts: request_baby must be stored, and only
        // values 0 to 4 map to existing infant blocks.
        int baby = (int) MemoryStore.get(getActivity(), "request_baby");
        // The infant header view is hidden whenever at least one infant is requested; with zero
        // infants it keeps its layout visibility.
        if (baby > 0) (rootView.findViewById(R.id.passenger_infant_layout_header)).setVisibility(View.GONE);
        for (int k = 0; k < baby; k++) {
            View layoutPassengerBaby = getBabyFormView(rootView, k);
            EditText name = (EditText) layoutPassengerBaby.findViewById(R.id.passenger_infant_input);
            // Same 25-character notice as on the adult and child name fields.
            name.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() == 25) {
                        InfoDialog.show(getActivity().getSupportFragmentManager(), "Informasi", "Nama penumpang max. 25 karakter, jika lebih nama belakang dapat disingkat.");
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            final TextView birthDate = (TextView) layoutPassengerBaby.findViewById(R.id.passenger_date_infant_input);
            birthDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the infant picker factory, so the birth date choice here goes through a
                    // different FPDatePickerDialog method than for children.
                    DialogFragment fragment = FPDatePickerDialog.getInfantBirthDatePicker(birthDate);
                    fragment.show(getFragmentManager(), null);
                }
            });

            Date date = new Date();
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            // The infant birth date is prefilled with the date 1095 days before the current date;
            // getBabyInfo later turns this displayed text back into server form, and isFilled
            // treats the block's date as present unless the user clears it.
            c.add(Calendar.DATE, -1095);
            // Util.convertToUserReadable sets the display form that convertToServerReadable must
            // later be able to parse.
            birthDate.setText(Util.convertToUserReadable(c.getTime()));


            final TextView idCard = (TextView) layoutPassengerBaby.findViewById(R.id.passenger_infant_id_card_input);
            idCard.setOnClickListener(new View.OnClickListener() {

                private int count = 0;

                @Override
                public void onClick(View textView) {
                    if (idCard.getText().toString().equalsIgnoreCase("") && (count%2) == 0) {
                        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {

                            @Override
                            public void onPositiveActionClicked(DialogFragment dialogFragment) {
                                // Copies the first adult's ID from passenger1_id_card_number,
                                // which stays unset until that adult's ID field has been edited.
                                idCard.setText((String) MemoryStore.get(getActivity(), "passenger1_id_card_number"));
                                idCard.setFocusableInTouchMode(true);
                                idCard.setFocusable(true);

                                super.onPositiveActionClicked(dialogFragment);
                            }

                            @Override
                            public void onNegativeActionClicked(DialogFragment dialogFragment) {
                                idCard.setFocusableInTouchMode(true);
                                idCard.setFocusable(true);

                                super.onPositiveActionClicked(dialogFragment);
                            }
                        };

                        // Infants are offered only the ID copy, since their blocks have no phone
                        // field wired here.
                        builder.message("Apakah id card disamakan dengan penumpang dewasa pertama?")
                                .title("Informasi")
                                .positiveAction("YA")
                                .negativeAction("TIDAK");
                        DialogFragment dialogFragment = DialogFragment.newInstance(builder);
                        dialogFragment.show(getActivity().getSupportFragmentManager(), null);
                    }
                    count++;
                }
            });


            if (k < baby) layoutPassengerBaby.setVisibility(View.VISIBLE);
        }
    }

    /**
     * get ADULT passenger form
     * @param rootView rootView
     * @param sequence sequence
     * @return View
     */
    private View getAdultFormView(View rootView, int sequence) {
        // Maps sequence 0 to 3 onto the four fixed adult blocks; any other value returns null,
        // which callers pass straight to findViewById.
        View layoutPassengerAdult = null;
        if (sequence == 0) {
            layoutPassengerAdult = rootView.findViewById(R.id.passenger_adult_layout_1);
        } else if (sequence == 1) {
            layoutPassengerAdult = rootView.findViewById(R.id.passenger_adult_layout_2);
        } else if (sequence == 2) {
            layoutPassengerAdult = rootView.findViewById(R.id.passenger_adult_layout_3);
        } else if (sequence == 3) {
            layoutPassengerAdult = rootView.findViewById(R.id.passenger_adult_layout_4);
        }
        return layoutPassengerAdult;
    }

    /**
     * get CHILD passenger form
     * @param rootView rootView
     * @param sequence sequence
     * @return View
     */
    private View getChildFormView(View rootView, int sequence) {
        // Maps sequence 0 to 3 onto the four fixed child blocks and returns null for any other
        // value.
        View layoutPassengerChild = null;
        if (sequence == 0) {
            layoutPassengerChild = rootView.findViewById(R.id.passenger_child_layout_1);
        } else if (sequence == 1) {
            layoutPassengerChild = rootView.findViewById(R.id.passenger_child_layout_2);
        } else if (sequence == 2) {
            layoutPassengerChild = rootView.findViewById(R.id.passenger_child_layout_3);
        } else if (sequence == 3) {
            layoutPassengerChild = rootView.findViewById(R.id.passenger_child_layout_4);
        }
        return layoutPassengerChild;
    }

    /**
     * get BABY passenger form
     * @param rootView rootView
     * @param sequence sequence
     * @return View
     */
    private View getBabyFormView(View rootView, int sequence) {
        // Maps sequence 0 to 3 onto the four fixed infant blocks and returns null for any other
        // value.
        View layoutPassengerBaby = null;

        if (sequence == 0) {
            layoutPassengerBaby = rootView.findViewById(R.id.passenger_infant_layout_1);
        } else if (sequence == 1) {
            layoutPassengerBaby = rootView.findViewById(R.id.passenger_infant_layout_2);
        } else if (sequence == 2) {
            layoutPassengerBaby = rootView.findViewById(R.id.passenger_infant_layout_3);
        } else if (sequence == 3) {
            layoutPassengerBaby = rootView.findViewById(R.id.passenger_infant_layout_4);
        }
        return layoutPassengerBaby;
    }

    /**
     * RIGHT EMAIL VALIDATION
     * @return boolean, true if email matches the email address pattern
     */
    public boolean isRightEmail(View rootView) {
        EditText emailInput = (EditText) rootView.findViewById(R.id.booking_buyer_email_input);
        // matches requires the whole text to fit the platform email pattern, so an empty field or
        // text with leading or trailing spaces fails.
        return Patterns.EMAIL_ADDRESS.matcher(emailInput.getEditableText().toString()).matches();
    }

    /**
     * FULL FILLED VALIDATION
     * @return boolean, true if all form is full FILLED
     */
    public boolean isFilled(View rootView) {
        EditText phoneNumberInput = (EditText) rootView.findViewById(R.id.booking_buyer_phone_input);
        // The buyer phone is checked first; if it is empty the method returns false without
        // looking at any passenger. equalsIgnoreCase("") is true only for the empty string, so
        // whitespace-only text counts as filled, and the email field is not checked here.
        if (!phoneNumberInput.getEditableText().toString() .equalsIgnoreCase("")) {

            int adult = (Integer) MemoryStore.get(getActivity(), "request_adult");
            // Each requested adult needs a name, phone and ID; the first empty field found returns
            // false.
            for (int i = 0; i < adult; i++) {
                View layoutPassengerAdult = getAdultFormView(rootView, i);
                EditText name = (EditText) layoutPassengerAdult.findViewById(R.id.passenger_adult_input);
                EditText phoneNumber = (EditText) layoutPassengerAdult.findViewById(R.id.passenger_adult_nohp_input);
                EditText idCardNumber = (EditText) layoutPassengerAdult.findViewById(R.id.passenger_adult_id_card_input);

                if (name.getEditableText().toString().equalsIgnoreCase("") || phoneNumber.getEditableText().toString().equalsIgnoreCase("") || idCardNumber.getEditableText().toString().equalsIgnoreCase("")) {
                    return false;
                }
            }

            int child = (Integer) MemoryStore.get(getActivity(), "request_child");
            for (int i = 0; i < child; i++) {
                View layoutPassengerChild = getChildFormView(rootView, i);
                EditText name = (EditText) layoutPassengerChild.findViewById(R.id.passenger_child_input);
                // Child birth dates are read through an EditText cast although they are wired as
                // TextViews above, so the view in the layout has to be an EditText for this check
                // to run.
                EditText birthDate = (EditText) layoutPassengerChild.findViewById(R.id.passenger_date_child_input);
                EditText phoneNumber = (EditText) layoutPassengerChild.findViewById(R.id.passenger_child_nohp_input);
                EditText idCardNumber = (EditText) layoutPassengerChild.findViewById(R.id.passenger_child_id_card_input);

                // Children need a name, birth date, phone and ID.
                if (name.getEditableText().toString().equalsIgnoreCase("") || birthDate.getEditableText().toString().equalsIgnoreCase("") || phoneNumber.getEditableText().toString().equalsIgnoreCase("") || idCardNumber.getEditableText().toString().equalsIgnoreCase("")) {
                    return false;
                }
            }

            int baby = (Integer) MemoryStore.get(getActivity(), "request_baby");
            for (int i = 0; i < baby; i++) {
                View layoutPassengerBaby = getBabyFormView(rootView, i);
                EditText name = (EditText) layoutPassengerBaby.findViewById(R.id.passenger_infant_input);
                EditText birthDate = (EditText) layoutPassengerBaby.findViewById(R.id.passenger_date_infant_input);
                EditText idCardNumber = (EditText) layoutPassengerBaby.findViewById(R.id.passenger_infant_id_card_input);

                // Infants need a name, birth date and ID; no phone field is checked for them.
                if (name.getEditableText().toString().equalsIgnoreCase("") || birthDate.getEditableText().toString().equalsIgnoreCase("") || idCardNumber.getEditableText().toString().equalsIgnoreCase("")) {
                   return false;
                }
            }

            // Reached only when the buyer phone and every required field of every requested
            // passenger hold text.
            return true;
        }
        return false;
    }

    /**
     * Serialises the requested adults into four lists of names, birth dates, phones and IDs, each
     * entry ending in a comma, pads every list with Util.getPassengerDelimiter for the unused
     * slots up to four, and joins the lists with ':' followed by a trailing ':'.
     */
    public String getAdultInfo(View rootView) {
        String names = "";
        String birthDates = "";
        String phoneNumbers = "";
        String idCardNumbers = "";

        int adult = (Integer) MemoryStore.get(getActivity(), "request_adult");
        int addition = 0;
        for (int i = 0; i < adult; i++) {
            View layoutPassengerAdult = getAdultFormView(rootView, i);
            EditText name = (EditText) layoutPassengerAdult.findViewById(R.id.passenger_adult_input);
            // Spaces inside a name become '+', so a name typed as first last is added as
            // first+last, followed by a comma; other characters are kept as typed.
            names += name.getText().toString().replace(" ", "+") + ",";

            // adult passengers are sent with a fixed birth date
            birthDates += ("19881216,");

            EditText phoneNumber = (EditText) layoutPassengerAdult.findViewById(R.id.passenger_adult_nohp_input);
            // getText returns an Editable, and concatenation appends its current text as typed.
            phoneNumbers += phoneNumber.getText() + ",";

            EditText idCardNumber = (EditText) layoutPassengerAdult.findViewById(R.id.passenger_adult_id_card_input);
            idCardNumbers += idCardNumber.getText() + ",";

            // addition ends equal to the adult count and sets where the padding loop starts.
            addition++;
        }
        // Pads slots addition to 3, so with one adult, slots 1, 2 and 3 each append their
        // delimiter to all four lists; four or more adults add no padding.
        for (int i = addition; i < 4; i++) {
            names += Util.getPassengerDelimiter(i);
            birthDates += Util.getPassengerDelimiter(i);
            phoneNumbers += Util.getPassengerDelimiter(i);
            idCardNumbers += Util.getPassengerDelimiter(i);
        }

        // Each call overwrites adult_names with the padded name list built here.
        MemoryStore.set(getActivity(),"adult_names", names);
        return names + ":" + birthDates + ":" + phoneNumbers + ":" + idCardNumbers + ":";
    }

    /**
     * Builds the child lists like getAdultInfo, but every entry ends with
     * Util.getPassengerDelimiter for its own slot instead of a comma, so filled and padded slot i
     * end the same way; the four lists are joined with ':' without a trailing colon.
     */
    public String getChildInfo(View rootView) {
        String names = "";
        String birthDates = "";
        String phoneNumbers = "";
        String idCardNumbers = "";

        int child = (Integer) MemoryStore.get(getActivity(), "request_child");
        int addition = 0;
        for (int i = 0; i < child; i++) {
            View layoutPassengerChild = getChildFormView(rootView, i);
            EditText name = (EditText) layoutPassengerChild.findViewById(R.id.passenger_child_input);
            names += name.getText().toString().replace(" ", "+")
                    + Util.getPassengerDelimiter(i);

            EditText birthDate = (EditText) layoutPassengerChild.findViewById(R.id.passenger_date_child_input);
            // The displayed birth date is turned into server form by Util.convertToServerReadable
            // before it is added.
            birthDates += Util.convertToServerReadable(birthDate.getText().toString())
                    + Util.getPassengerDelimiter(i);

            EditText phoneNumber = (EditText) layoutPassengerChild.findViewById(R.id.passenger_child_nohp_input);
            phoneNumbers += phoneNumber.getText()
                    + Util.getPassengerDelimiter(i);

            EditText idCardNumber = (EditText) layoutPassengerChild.findViewById(R.id.passenger_child_id_card_input);
            idCardNumbers += idCardNumber.getText()
                    + Util.getPassengerDelimiter(i);

            addition++;
        }

        for (int i = addition; i < 4; i++) {
            names += Util.getPassengerDelimiter(i);
            birthDates += Util.getPassengerDelimiter(i);
            phoneNumbers += Util.getPassengerDelimiter(i);
            idCardNumbers += Util.getPassengerDelimiter(i);
        }

        // Each call overwrites child_names with the padded child name list.
        MemoryStore.set(getActivity(),"child_names", names);
        return names + ":" + birthDates + ":" + phoneNumbers + ":" + idCardNumbers;
    }

    /**
     * Infant version of the same layout with three lists and no phones; the lists are joined with
     * ':' without a trailing colon.
     */
    public String getBabyInfo(View rootView) {
        String names = "";
        String birthDates = "";
        String idCardNumbers = "";

        int baby = (int) MemoryStore.get(getActivity(), "request_baby");
        int addition = 0;
        for (int i = 0; i < baby; i++) {
            View layoutPassengerBaby = getBabyFormView(rootView, i);
            EditText name = (EditText) layoutPassengerBaby.findViewById(R.id.passenger_infant_input);
            names += name.getText().toString().replace(" ", "+")
                    + Util.getPassengerDelimiter(i);

            EditText birthDate = (EditText) layoutPassengerBaby.findViewById(R.id.passenger_date_infant_input);
            // Converts the displayed infant date, including the default set in prepareBabyForm,
            // into server form.
            birthDates += Util.convertToServerReadable(birthDate.getText().toString())
                    + Util.getPassengerDelimiter(i);

            EditText idCardNumber = (EditText) layoutPassengerBaby.findViewById(R.id.passenger_infant_id_card_input);
            idCardNumbers += idCardNumber.getText()
                    + Util.getPassengerDelimiter(i);

            addition++;
        }

        for (int i = addition; i < 4; i++) {
            names += Util.getPassengerDelimiter(i);
            birthDates += Util.getPassengerDelimiter(i);
            idCardNumbers += Util.getPassengerDelimiter(i);
        }

        // Each call overwrites baby_names with the padded infant name list.
        MemoryStore.set(getActivity(),"baby_names", names);
        return names + ":" + birthDates + ":" + idCardNumbers;
    }

    public String getBuyerPhoneNumber(View rootView) {
        EditText buyerPhoneNumber = (EditText) rootView.findViewById(R.id.booking_buyer_phone_input);
        // Returns the buyer phone text exactly as shown, untrimmed; it is not compared with the
        // buyer_phone_number value in MemoryStore.
        return buyerPhoneNumber.getText().toString();
    }

    public String getBuyerEmail(View rootView) {
        EditText email = (EditText) rootView.findViewById(R.id.booking_buyer_email_input);
        // Returns the raw email text; the format check is done separately by isRightEmail.
        return email.getText().toString();
    }

}
