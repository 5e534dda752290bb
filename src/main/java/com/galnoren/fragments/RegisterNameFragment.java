/*
 * Asks for the passenger's name and passes any non-empty, already trimmed value to the host; an
 * empty value gets the required-field error.
 */
package com.galnoren.fragments;

import android.text.InputType;
import android.text.TextUtils;

import com.galnoren.R;

/**
 * Registration step for the passenger's name.
 */
public class RegisterNameFragment extends RegisterFieldFragment {

    @Override
    protected int getTitle() {
        return R.string.register_name;
    }

    @Override
    protected int getInputType() {
        // The person-name variation makes the keyboard suit names.
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME;
    }

    @Override
    protected void onContinue(String name) {
        if (TextUtils.isEmpty(name)) {
            mInput.setError(getString(R.string.error_field_required));
        } else {
            mCallback.onStoreName(name);
        }
    }
}
