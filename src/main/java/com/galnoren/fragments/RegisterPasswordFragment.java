/*
 * Asks for the password and passes it on only when it has at least 6 characters after the base
 * class trims it.
 */
package com.galnoren.fragments;

import android.text.InputType;
import android.text.TextUtils;

import com.galnoren.R;

/**
 * Registration step for the password: at least 6 characters, as on the account screen.
 */
public class RegisterPasswordFragment extends RegisterFieldFragment {

    @Override
    protected int getTitle() {
        return R.string.register_password;
    }

    @Override
    protected int getInputType() {
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
    }

    @Override
    protected void onContinue(String password) {
        // For example, "" gets the required-field message, "abc12" (5 characters) gets the
        // invalid-password message, and "abc123" is passed on.
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            mInput.setError(TextUtils.isEmpty(password) ? getString(R.string.error_field_required) : getString(R.string.error_invalid_password));
        } else {
            mCallback.onStorePassword(password);
        }
    }
}
