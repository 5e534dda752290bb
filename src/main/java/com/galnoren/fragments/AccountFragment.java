/*
 * Lets a signed-in passenger edit name, email, phone and password, and checks each changed field
 * before any update is sent. onStart fills the form from the "passenger" argument and wires the
 * controls. The update button runs checkAndDoUpdate, which starts local and server checks, and
 * each check reports through a callback to tryUpdate. tryUpdate calls doUpdate, which sends one
 * request per changed part, only once all three check flags are set and every result is valid.
 * Every request carries this instance's VOLLEY_TAG so that onStop can cancel it, and a successful
 * phone change moves on to the code verification screen and logs the user out.
 */
package com.galnoren.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnoren.R;
import com.galnoren.VerifyCodeActivity;
import com.galnoren.library.dialogs.MessageDialog;
import com.galnoren.library.listeners.Listener;
import com.galnoren.library.models.Token;
import com.galnoren.library.singletons.AuthSingleton;
import com.galnoren.library.singletons.SessionSingleton;
import com.galnoren.library.singletons.VolleyQueueSingleton;
import com.galnoren.library.views.CircleImageView;
import com.galnoren.models.Passenger;
import com.galnoren.models.Password;
import com.galnoren.sinlgetons.ApiSingleton;
import com.android.volley.toolbox.ImageLoader;

import java.util.UUID;

public class AccountFragment extends Fragment {
    /**
     * A fresh random tag per fragment instance, so cancelAllRequests in onStop drops only the
     * requests this fragment started.
     */
    private final String VOLLEY_TAG = UUID.randomUUID().toString();
    /**
     * Loaded from the arguments in onStart; its Email and PhoneNumber are the baseline that
     * decides which fields count as changed, and updateUser and updateEmail write into it.
     */
    private Passenger passenger;
    private EditText mEditEmail, mCurrentPassword, mNewPassword, mName, mPhoneNumber;
    private View mProgressUpdate;
    private Button mUpdateUser;
    private ImageButton mPasswordBtn;
    private ViewGroup mLayoutEditPassword;
    private TextView mTextCurrentPassword;
    private ScrollView mScrollView;
    /**
     * Each flag is set by its check's callback, or at once for an unchanged field; tryUpdate waits
     * until all three are true.
     */
    private boolean mEmailCheckFinished, mPasswordCheckFinished, mPhoneCheckFinished;
    /**
     * Results of the four checks, combined in tryUpdate; mIsValidUser is computed synchronously,
     * while the others may arrive later from server callbacks.
     */
    private boolean mIsValidUser, mIsValidEmail, mIsValidPassword, mIsValidPhone;
    // Whether the phone number warning dialog has already been shown
    private boolean mMessageAlreadyShow = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        mScrollView = (ScrollView) view.findViewById(R.id.scroll_account);
        mLayoutEditPassword = (ViewGroup) view.findViewById(R.id.layout_password_edit);
        mTextCurrentPassword = (TextView) view.findViewById(R.id.view_current_password);
        mEditEmail = (EditText) view.findViewById(R.id.text_email);
        mCurrentPassword = (EditText) view.findViewById(R.id.text_current_password);
        mNewPassword = (EditText) view.findViewById(R.id.text_new_password);
        mName = (EditText) view.findViewById(R.id.text_name);
        mPhoneNumber = (EditText) view.findViewById(R.id.text_phone_number);
        mUpdateUser = (Button) view.findViewById(R.id.button_update_user);
        mProgressUpdate = view.findViewById(R.id.progress_update);
        mPasswordBtn = (ImageButton) view.findViewById(R.id.img_button_view_password);
        CircleImageView photo = (CircleImageView) view.findViewById(R.id.photo);

        ImageLoader imageLoader = VolleyQueueSingleton.getInstance(getActivity()).getImageLoader();

        String savedPhotoUrl = SessionSingleton.getInstance(getActivity())
                .getStringFromSession("photoUrl");

        // Only a null URL shows the default image at once; a URL that fails to load also ends on
        // the default, which is passed as both placeholder and error image.
        if (savedPhotoUrl != null) {
            imageLoader.get(savedPhotoUrl, ImageLoader.getImageListener(photo, R.drawable.ic_img_default_photo, R.drawable.ic_img_default_photo));
        } else {
            photo.setImageResource(R.drawable.ic_img_default_photo);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so any text typed before the fragment was stopped is replaced by
        // the argument's values.
        passenger = getArguments().getParcelable("passenger");
        mName.setText(passenger.Name);
        mEditEmail.setText(passenger.Email);

        // During an ongoing ride, signalled by the activity intent's "ongoing_ride" extra, the
        // phone field still shows its number but cannot be edited.
        boolean ongoingRide = getActivity().getIntent().getBooleanExtra("ongoing_ride", false);
        if (ongoingRide) {
            mPhoneNumber.setEnabled(false);
        }
        mPhoneNumber.setText(passenger.PhoneNumber);

        mPasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the password editing layout between VISIBLE and GONE; GONE also frees
                // its space in the scroll view.
                if (mLayoutEditPassword.getVisibility() == View.VISIBLE) {
                    mLayoutEditPassword.setVisibility(View.GONE);
                } else {
                    mLayoutEditPassword.setVisibility(View.VISIBLE);
                }
            }
        });

        mUpdateUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndDoUpdate();
            }
        });

        mEditEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removes any spaces typed into the email field
                String result = s.toString().replaceAll(" ", "");
                if (!s.toString().equals(result)) {
                    mEditEmail.setText(result);
                    mEditEmail.setSelection(result.length());
                }
            }
        });


    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops pending checks and updates so their callbacks do not touch a stopped fragment, and
        // then restores the form, as a dropped check never reports.
        ApiSingleton.getInstance(getActivity()).cancelAllRequests(VOLLEY_TAG);
        hideUpdateUser();
    }

    /**
     * Runs the checks for changed fields only. Unchanged fields count as finished and valid.
     * tryUpdate is called from each async callback and once at the end. The first call that sees
     * all three flags set goes on to the update.
     */
    private void checkAndDoUpdate() {
        // The progress stays visible until all checks have reported. A server check that fails
        // reports its field as invalid, so the spinner then hides and the button is enabled.
        showUpdateUser();
        // Captured once, to choose which checks run; doUpdate reads the fields again when the
        // checks end.
        final String email = mEditEmail.getText().toString();
        final String password = mCurrentPassword.getText().toString();
        final String phone = mPhoneNumber.getText().toString();

        // Reset before any check starts, because tryUpdate leaves the email and password flags
        // true after a round, and a check that fails locally calls back synchronously.
        mEmailCheckFinished = false;
        mPasswordCheckFinished = false;
        mPhoneCheckFinished = false;

        mIsValidUser = isValidUser();

        if (!email.equals(passenger.Email)) {
            isValidEmail(new Listener.ISuccess<Boolean>() {
                @Override
                public void onSuccess(Boolean isValid) {
                    mEmailCheckFinished = true;
                    mIsValidEmail = isValid;
                    tryUpdate();
                }
            });
        } else {
            mEmailCheckFinished = true;
            mIsValidEmail = true;
        }
        // The password check is keyed on the current-password field: when it is empty, whatever is
        // in the new-password field is neither checked nor sent.
        if(!password.isEmpty())
        {
            isValidPassword(new Listener.ISuccess<Boolean>() {
                @Override
                public void onSuccess(Boolean isValid) {
                    mPasswordCheckFinished = true;
                    mIsValidPassword = isValid;
                    tryUpdate();
                }
            });
        } else {
            mPasswordCheckFinished = true;
            mIsValidPassword = true;
        }
        if (!phone.equals(passenger.PhoneNumber)) {
            isValidPhone(new Listener.ISuccess<Boolean>() {
                @Override
                public void onSuccess(Boolean isValid) {
                    mPhoneCheckFinished = true;
                    mIsValidPhone = isValid;
                    tryUpdate();
                }
            });
        } else {
            mPhoneCheckFinished = true;
            mIsValidPhone = true;
        }
        // Needed when no callback ends the round. For example, if only the name changed, all three
        // flags were set inline and this call runs the update. If a synchronous callback has
        // already ended the round, it cleared the phone flag and this call does nothing.
        tryUpdate();
    }

    private void tryUpdate() {
        // Clearing the phone flag lets only one call per round get past this check, so a later
        // tryUpdate, such as the final one in checkAndDoUpdate, cannot update twice.
        if (mPhoneCheckFinished && mPasswordCheckFinished && mEmailCheckFinished) {
            mPhoneCheckFinished = false;
            // The progress is hidden whether or not the update runs; fields that failed already
            // carry their error text.
            hideUpdateUser();
            if (mIsValidUser && mIsValidEmail && mIsValidPassword && mIsValidPhone) {
                doUpdate();
            }
        }
    }

    private void doUpdate() {
        final String email = mEditEmail.getText().toString();
        final String password = mCurrentPassword.getText().toString();
        final String phone = mPhoneNumber.getText().toString();

        // updateUser always runs, so the name is sent on every successful round even if only the
        // email, password or phone changed. The requests run independently and may finish in any
        // order.
        updateUser();
        if (!email.equals(passenger.Email)) {
            updateEmail();
        }
        if(!password.isEmpty()) {
            updatePassword();
        }
        if (!phone.equals(passenger.PhoneNumber)) {
            String phoneNumber = mPhoneNumber.getText().toString();
            mPhoneNumber.setError(null);
            updatePhone(phoneNumber);
        }
    }

    private void showUpdateUser() {
        mProgressUpdate.setVisibility(View.VISIBLE);
        // Disabling the button keeps a second press from resetting the check flags while the first
        // press's callbacks are still pending.
        mUpdateUser.setEnabled(false);
    }

    private void hideUpdateUser() {
        mProgressUpdate.setVisibility(View.GONE);
        mUpdateUser.setEnabled(true);
    }

    /**
     * Synchronous check that only requires a non-empty name; an empty field is marked with the
     * required error.
     */
    private boolean isValidUser() {
        boolean isValid = true;
        final String name = mName.getText().toString();

        if (TextUtils.isEmpty(name)) {
            mName.setError(getString(R.string.error_field_required));
            isValid = false;
        }

        return isValid;
    }

    private void isValidEmail(final Listener.ISuccess<Boolean> listener) {
        final String email = mEditEmail.getText().toString();
        // The old error is cleared first, so an address that is now valid shows none; every branch
        // below reports to listener.
        mEditEmail.setError(null);

        // The local format check avoids a server round trip: an empty field gets the required
        // message and a malformed one the invalid-email message, and both report false
        // synchronously.
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            String validate = TextUtils.isEmpty(email) ? getString(R.string.error_field_required) : getString
                    (R.string.error_invalid_email);
            mEditEmail.setError(validate);
            listener.onSuccess(false);
        } else {
            // Check that the email is not already taken
            ApiSingleton.getInstance(getActivity()).isEmailAvailableAuth(VOLLEY_TAG, email, new Listener.ISuccess<Boolean>() {
                @Override
                public void onSuccess(Boolean available) {
                    if (!available) {
                        mEditEmail.setError(getString(R.string.error_existing_email));
                    }
                    listener.onSuccess(available);
                }
            }, new Listener.IError<Object>() {
                @Override
                public void onError(Object response) {
                    // A failed availability request counts as invalid, so the round still finishes
                    // and the button is enabled again.
                    mEditEmail.setError(getString(R.string.error_unexpected));
                    listener.onSuccess(false);
                }
            });
        }
    }

    private void isValidPassword(final Listener.ISuccess<Boolean> listener) {
        final String currentPassword = mCurrentPassword.getText().toString();
        final String newPassword = mNewPassword.getText().toString();
        mNewPassword.setError(null);
        mCurrentPassword.setError(null);
        mTextCurrentPassword.setError(null);
        // A new password shorter than six characters is rejected before the server is asked. For
        // example, five characters give the invalid-password error and an empty field gives the
        // required error, and the same error is also set on the current-password label.
        if (TextUtils.isEmpty(newPassword) || newPassword.length() < 6) {
            String validate = TextUtils.isEmpty(newPassword) ? getString(R.string.error_field_required) : getString
                    (R.string.error_invalid_password);
            mNewPassword.setError(validate);
            mTextCurrentPassword.setError(validate);
            listener.onSuccess(false);
        } else {
            // Validate current Password
            ApiSingleton.getInstance(getActivity()).isValidPassword(VOLLEY_TAG, currentPassword, new Listener.ISuccess<Boolean>() {
                @Override
                public void onSuccess(Boolean valid) {
                    if (!valid) {
                        mCurrentPassword.setError(getString(R.string.error_wrong_password));
                    }
                    listener.onSuccess(valid);
                }
            }, new Listener.IError<Object>() {
                @Override
                public void onError(Object response) {
                    mCurrentPassword.setError(getString(R.string.error_unexpected));
                    listener.onSuccess(false);
                }
            });
        }
    }

    private void isValidPhone(final Listener.ISuccess<Boolean> listener) {
        final String phoneNumber = mPhoneNumber.getText().toString();
        mPhoneNumber.setError(null);

        if (TextUtils.isEmpty(phoneNumber) || !Patterns.PHONE.matcher(phoneNumber).matches()) {
            String validate = TextUtils.isEmpty(phoneNumber) ? getString(R.string.error_field_required) : getString
                    (R.string.error_invalid_phone_number);
            mPhoneNumber.setError(validate);
            listener.onSuccess(false);
        } else {
            // Once the warning has been shown, any well-formed number passes without asking the
            // server. Example: the first press with a number the server rejects shows the dialog
            // and blocks the update, and a second press lets the update go ahead if the other
            // checks pass.
            if(mMessageAlreadyShow) {
                listener.onSuccess(true);
            } else {
                // Ask the server whether the phone number is valid; warn once if not
                ApiSingleton.getInstance(getActivity()).isValidPhoneNumber(VOLLEY_TAG, phoneNumber, new Listener.ISuccess<Boolean>() {

                    @Override
                    public void onSuccess(Boolean isValid) {
                        if (!isValid) {
                            MessageDialog messageDialog = new MessageDialog();
                            Bundle bundle = new Bundle();
                            bundle.putString("message", getString(R.string.warning_phone_number));
                            messageDialog.setArguments(bundle);
                            messageDialog.show(getActivity().getSupportFragmentManager(), "dialog_message");
                            // Nothing in this fragment resets the flag, so the warning shows at
                            // most once per instance.
                            mMessageAlreadyShow = true;
                        }
                        listener.onSuccess(isValid);
                    }
                }, new Listener.IError<Object>() {

                    @Override
                    public void onError(Object response) {
                        // Unlike a rejected number, a failed request shows no dialog and leaves
                        // the flag unset, so the next press asks the server again.
                        mPhoneNumber.setError(getString(R.string.error_unexpected));
                        listener.onSuccess(false);
                    }
                });
            }
        }
    }

    private void updateUser() {
        // Copies the name into passenger and sends that object; the success toast comes from this
        // request alone, while the other update requests show only errors.
        passenger.Name = mName.getText().toString();
        ApiSingleton.getInstance(getActivity()).updatePassenger(VOLLEY_TAG, passenger, new Listener.ISuccess<Object>() {
            @Override
            public void onSuccess(Object o) {
                Toast.makeText(getActivity(), R.string.account_update_success, Toast.LENGTH_SHORT).show();
            }
        }, new Listener.IError<Object>() {
            @Override
            public void onError(Object response) {
                Toast.makeText(getActivity(), R.string.error_unexpected, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void updateEmail() {
        String email = mEditEmail.getText().toString();
        // passenger.Email changes before the request is sent, so later rounds compare against the
        // new address even if this request fails.
        passenger.Email = email;
        ApiSingleton.getInstance(getActivity()).updateEmail(VOLLEY_TAG, email, null, new Listener.IError<Object>() {
            @Override
            public void onError(Object response) {
                Toast.makeText(getActivity(), R.string.error_unexpected, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void updatePassword() {
        String currentPassword = mCurrentPassword.getText().toString();
        String newPassword = mNewPassword.getText().toString();

        Password password = new Password();
        password.CurrentPassword = currentPassword;
        password.NewPassword = newPassword;
        // No confirm field is read, so the new password fills both NewPassword and
        // ConfirmPassword.
        password.ConfirmPassword = newPassword;

        ApiSingleton.getInstance(getActivity()).updatePassword(VOLLEY_TAG, password, null, new Listener.IError<Object>() {
            @Override
            public void onError(Object response) {
                Toast.makeText(getActivity(), R.string.error_unexpected, Toast.LENGTH_LONG).show();
            }
        });

    }

    private void updatePhone(final String phoneNumber) {
        // passenger.PhoneNumber is not updated here; on success the user leaves this screen for
        // code verification instead.
        ApiSingleton.getInstance(getActivity()).updatePhone(VOLLEY_TAG, phoneNumber, new Listener.ISuccess<Object>() {
            @Override
            public void onSuccess(Object o) {
                openVerifyCode(phoneNumber);
            }
        }, new Listener.IError<Object>()
        {

            @Override
            public void onError(Object response) {
                Toast.makeText(getActivity(), R.string.error_unexpected, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void openVerifyCode(String phoneNumber) {
        // A phone change needs re-verification. Once the phone request has succeeded, this clears
        // the task, opens the code screen, logs out and closes this activity.
        Intent intent = new Intent(getActivity(), VerifyCodeActivity.class);
        Token token = AuthSingleton.getInstance(getActivity()).getToken();
        intent.putExtra("user_id", token.UserId);
        intent.putExtra("token", token);
        intent.putExtra("phone_number", phoneNumber);
        // Because of NEW_TASK with CLEAR_TASK, the verification screen starts in a fresh task and
        // Back cannot return to this account screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        Toast.makeText(getActivity(), R.string.toast_verification_send, Toast.LENGTH_LONG).show();
        AuthSingleton.getInstance(getActivity()).attemptLogout();
        getActivity().finish();
    }

    /**
     * Exposes the form's scroll view to the hosting code.
     */
    public ScrollView getScrollView() {
        return mScrollView;
    }
}
