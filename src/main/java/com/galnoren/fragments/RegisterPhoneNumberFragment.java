/*
 * Collects a phone number for registration, joining the chosen country's dialling code with the
 * typed digits. The country comes from saved state, else from the device's country, and is looked
 * up by ISO code in the shared country list; picking another country goes through the host
 * activity and comes back through setCountryInfo. Continue checks the format locally, then asks
 * the server once; a rejected number shows a warning, after which the next well-formed Continue
 * stores the number without asking again. The host activity, cast in onAttach, receives the final
 * number and the country-picker request.
 */
package com.galnoren.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnoren.R;
import com.galnoren.adapters.CountryArrayList;
import com.galnoren.library.dialogs.MessageDialog;
import com.galnoren.library.helpers.Util;
import com.galnoren.library.views.TextDrawable;
import com.galnoren.listeners.Listener;
import com.galnoren.models.Country;
import com.galnoren.sinlgetons.ApiSingleton;

import java.util.Iterator;
import java.util.UUID;

public class RegisterPhoneNumberFragment extends Fragment {

    /**
     * Random per instance, so cancelling this tag in onStop drops only this fragment's requests,
     * not those of other screens sharing the API singleton.
     */
    private final String VOLLEY_TAG = UUID.randomUUID().toString();

    private static final String PHONE_NUMBER_SAVE_STATE = "phoneNumberSaveState";
    private static final String COUNTRY_SAVE_STATE = "countryCodeSaveState";

    private View mPhoneProgress;
    private EditText mPhoneNumber;
    private Button mContinueButton;

    private ImageView mCountryImage;
    private TextView mCountryText;
    private Country mCountry;

    private Listener.RegisterCallback mCallback;
    /**
     * Set once the server has rejected a number and the warning has been shown; from then on the
     * server check is skipped.
     */
    private boolean mMessageAlreadyShow = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // onAttach runs before onCreateView, so the callback is in place before any click
            // listener can use it.
            mCallback = (Listener.RegisterCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + "must implement Listener.RegisterCallback");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // COUNTRY_SAVE_STATE holds the ISO code, which is what the country list is searched by.
        if (savedInstanceState != null) {
            mCountry = getCountryFromList(savedInstanceState.getString(COUNTRY_SAVE_STATE));
        }

        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.fragment_register_phone_number, container, false);

        LinearLayout linearCountry = (LinearLayout) view.findViewById(R.id.linear_country);

        mCountryImage = (ImageView) view.findViewById(R.id.county_img);
        mCountryText = (TextView) view.findViewById(R.id.country_txt);

        Button backButton = (Button) view.findViewById(R.id.button_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        mPhoneProgress = view.findViewById(R.id.progress_phone);
        mPhoneNumber = (EditText) view.findViewById(R.id.input_phone_number);

        // Typed digits from before a recreation are put back; the restored country is applied
        // further down by setCountryInfo.
        if (savedInstanceState != null) {
            mPhoneNumber.setText(savedInstanceState.getString(PHONE_NUMBER_SAVE_STATE));
        }

        mPhoneNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                boolean handled = false;
                // IME_NULL covers a hardware Enter key or an IME that sends no specific action, so
                // both continue.
                if (id == R.id.action_continue || id == EditorInfo.IME_NULL) {
                    actionContinue();
                    handled = true;
                }
                return handled;
            }
        });

        mContinueButton = (Button) view.findViewById(R.id.button_continue);
        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionContinue();
            }
        });

        // Only reached when there was no saved state, since getCountryFromList answers a list
        // entry or the list's "other" entry; the device's country is looked up the same way.
        if (mCountry == null) {
            String country = Util.getUserCountry(getActivity());
            mCountry = getCountryFromList(country);
        }

        // Needs the views found above, because setCountryInfo writes the flag, the name and the
        // prefix into them.
        setCountryInfo(mCountry);

        linearCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice itself is made by the activity; the fragment only learns the result
                // when setCountryInfo is called again.
                mCallback.showCountryChoice();
            }
        });

        return view;
    }

    /**
     * Must run after onCreateView, as it touches the views. Besides storing the country, it draws
     * the dialling code inside the field as a left compound drawable, so the user types only the
     * local part.
     */
    public void setCountryInfo(Country countryInfo){
        mCountry = countryInfo;
        mCountryImage.setImageResource(mCountry.getCountryFlag());
        mCountryText.setText(mCountry.getCountryName());

        // The "other" entry has no flag, so the image is hidden; any other country shows it again,
        // which matters when switching back from "other".
        if (mCountry.getCountryName() == R.string.other) {
            mCountryImage.setVisibility(View.GONE);
        }else {
            mCountryImage.setVisibility(View.VISIBLE);
        }

        mPhoneNumber.setCompoundDrawablesWithIntrinsicBounds(
                new TextDrawable(mCountry.getCountryCode()),
                null,
                null,
                null
        );
        Resources resources = getResources();

        // The padding grows with the code length and doubles on dense screens: a three-character
        // code gives 120 pixels at density 2.0 or more, and 60 below.
        float scale = resources.getDisplayMetrics().density;
        if (scale >= 2.0) {
            mPhoneNumber.setCompoundDrawablePadding(mCountry.getCountryCode().length() * 40);
        } else {
            mPhoneNumber.setCompoundDrawablePadding(mCountry.getCountryCode().length() * 20);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        ApiSingleton.getInstance(getActivity()).cancelAllRequests(VOLLEY_TAG);
        // A dropped check never reports, so the button is enabled again here.
        hideLoading();
    }

    /**
     * Linear scan comparing ISO codes; a null or unknown code matches nothing and yields the
     * list's "other" entry, for example after a restore with a code that is not in the list.
     */
    private Country getCountryFromList(String country){

        Country countryItem;
        Iterator<Country> iterator = CountryArrayList.getInstance().iterator();

        while (iterator.hasNext()){
            countryItem = iterator.next();
            if (countryItem.getCountryISO().equals(country)){
                return countryItem;
            }
        }

        return CountryArrayList.getInstance().getOtherCountry();
    }
    private void actionContinue(){
        // Loading is shown before validation so the button cannot be tapped twice; each branch
        // that fails calls hideLoading.
        showLoading();

        mPhoneNumber.setError(null);

        final String phoneNumber = mPhoneNumber.getText().toString();

        // The format test runs on the full number with the country code in front, so a code "+1"
        // and digits "5551234" are matched as "+15551234". The emptiness check comes first so that
        // an empty field reports "required" rather than "invalid".
        if (!TextUtils.isEmpty(phoneNumber) && Patterns.PHONE.matcher(mCountry.getCountryCode() + phoneNumber).matches()) {

            if (mMessageAlreadyShow) {
                mCallback.onStorePhoneNumber(mCountry.getCountryCode() + phoneNumber);
            } else {
                ApiSingleton.getInstance(getActivity()).isValidPhoneNumber(VOLLEY_TAG,
                        mCountry.getCountryCode() + phoneNumber,
                        new com.galnoren.library.listeners.Listener.ISuccess<Boolean>() {
                            @Override
                            public void onSuccess(Boolean response) {
                                // Only the spinner is hidden on acceptance; the button stays
                                // disabled while the activity takes over with the stored number.
                                mPhoneProgress.setVisibility(View.GONE);
                                if (response) {
                                    mCallback.onStorePhoneNumber(mCountry.getCountryCode() + phoneNumber);
                                } else {
                                    hideLoading();
                                    final MessageDialog messageDialog = new MessageDialog();
                                    final Bundle bundle = new Bundle();
                                    bundle.putString("message", getString(R.string.warning_phone_number));
                                    messageDialog.setArguments(bundle);
                                    messageDialog.show(getActivity().getSupportFragmentManager(), "dialog_message");
                                    // Set after the dialog is shown, so a second Continue goes
                                    // straight to onStorePhoneNumber with whatever well-formed
                                    // number is then typed.
                                    mMessageAlreadyShow = true;
                                }
                            }
                        }, new com.galnoren.library.listeners.Listener.IError<Object>() {
                            @Override
                            public void onError(Object response) {
                                hideLoading();
                                // A network or server failure is shown on the field and does not
                                // set the flag, so the next Continue asks the server again.
                                mPhoneNumber.setError(getString(R.string.error_unexpected));
                            }
                        });
            }
        } else {

            hideLoading();

            // Focus moves to the field so that its error bubble is visible.
            mPhoneNumber.setError(TextUtils.isEmpty(phoneNumber) ? getString(R.string.error_field_required) : getString(R.string.error_invalid_phone_number));
            mPhoneNumber.requestFocus();
        }
    }

    private void showLoading(){
        mContinueButton.setEnabled(false);
        mPhoneProgress.setVisibility(View.VISIBLE);
    }

    private void hideLoading(){
        mContinueButton.setEnabled(true);
        mPhoneProgress.setVisibility(View.GONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(PHONE_NUMBER_SAVE_STATE, mPhoneNumber.getText().toString());
        // Only the ISO code is saved; onCreateView turns it back into a Country through
        // getCountryFromList.
        outState.putString(COUNTRY_SAVE_STATE, mCountry.getCountryISO());
    }
}
