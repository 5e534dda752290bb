/*
 * Checks the typed email locally, then asks the server whether it is free, and passes it to the
 * host only when it is. The continue button is disabled while the check runs, and the request is
 * cancelled when the fragment stops.
 */
package com.galnoren.fragments;

import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;

import com.galnoren.R;
import com.galnoren.library.listeners.Listener;
import com.galnoren.sinlgetons.ApiSingleton;

/**
 * First registration step: an email that no account uses yet.
 */
public class RegisterEmailFragment extends RegisterFieldFragment {

    @Override
    protected int getTitle() {
        return R.string.register_email;
    }

    @Override
    protected int getInputType() {
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
    }

    @Override
    protected void onContinue(final String email) {
        // For example, "" gets the required-field message and "user.example.com" gets the
        // invalid-email message; both cases stop before any request is sent.
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mInput.setError(TextUtils.isEmpty(email) ? getString(R.string.error_field_required) : getString(R.string.error_invalid_email));
            return;
        }
        showLoading(true);
        ApiSingleton.getInstance(getActivity()).isEmailAvailable(VOLLEY_TAG, email, new Listener.ISuccess<Boolean>() {
            @Override
            public void onSuccess(Boolean available) {
                showLoading(false);
                // False means an account already uses this email; the text stays in the field with
                // the error shown.
                if (available) {
                    mCallback.onStoreEmail(email);
                } else {
                    mInput.setError(getString(R.string.error_existing_email));
                }
            }
        }, new Listener.IError<Object>() {
            @Override
            public void onError(Object response) {
                showLoading(false);
                // A failed request shows a general error, and the user can tap continue again.
                mInput.setError(getString(R.string.error_unexpected));
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Uses the tag inherited from RegisterFieldFragment, so only this step's check is
        // cancelled.
        ApiSingleton.getInstance(getActivity()).cancelAllRequests(VOLLEY_TAG);
    }
}
