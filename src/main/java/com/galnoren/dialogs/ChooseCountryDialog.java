/*
 * Lists every country with its code and passes the picked one to the host activity, which must
 * implement RegisterCallback.
 */
package com.galnoren.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.galnoren.R;
import com.galnoren.adapters.CountryArrayList;
import com.galnoren.listeners.Listener;
import com.galnoren.models.Country;

/**
 * Lists the countries of CountryArrayList; the chosen one goes to the host's RegisterCallback.
 */
public class ChooseCountryDialog extends DialogFragment {

    /**
     * The host activity, set in onAttach.
     */
    private Listener.RegisterCallback mCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without the interface fails at attach with ClassCastException, before any
            // dialog is shown.
            mCallback = (Listener.RegisterCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement Listener.RegisterCallback");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final CountryArrayList countries = CountryArrayList.getInstance();
        CharSequence[] names = new CharSequence[countries.size()];
        for (int i = 0; i < names.length; i++) {
            Country country = countries.get(i);
            // Each label is the country name followed by its code in brackets; the "other" entry
            // ends with " (+)".
            names[i] = getString(country.getCountryName()) + " (" + country.getCountryCode() + ")";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.choose_country)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the label's index, and the labels were built in list order from
                        // the same instance, so it selects the matching country.
                        mCallback.getChosenCountry(countries.get(which));
                    }
                });
        return builder.create();
    }
}
