/*
 * Reads the user id, email, password, phone number and an optional token from the starting intent,
 * and lets the user submit the texted code, ask for it again, or register another number. A
 * correct code either restores the passed token or logs in with the email and password as a
 * passenger, then opens the main screen in a new task. Changing the number updates mPhoneNumber,
 * so a later verification sends the new one. The views exist only if isInternetAvailable() held in
 * onCreate, and onStop cancels this instance's pending requests.
 */
package com.galnoren;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galnoren.library.helpers.EUserType;
import com.galnoren.library.listeners.Listener;
import com.galnoren.library.models.Token;
import com.galnoren.library.singletons.AuthSingleton;
import com.galnoren.models.NewPhone;
import com.galnoren.models.PhoneVerification;
import com.galnoren.sinlgetons.ApiSingleton;
import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * Verifies the phone number with the texted code, resends the code, or changes to another number
 * when the email and password are known. Success signs the passenger in and opens the main screen.
 */
public class VerifyCodeActivity extends BaseActivity implements com.galnoren.listeners.Listener.VerifyCallback {

    /**
     * Per-instance tag used for every request here, including the login in onVerificationSuccess,
     * and for cancelling in onStop.
     */
    private final String VOLLEY_TAG = UUID.randomUUID().toString();
    private String mUserId;
    private String mEmail;
    private String mPassword;
    private String mPhoneNumber;
    /**
     * Set only when the intent carries a "token" extra; it decides which sign-in path
     * onVerificationSuccess takes.
     */
    private Token mToken;

    private TextView mPhoneNumberText;
    private EditText mCodeInput;
    private EditText mNewPhoneInput;
    private View mNewPhoneLayout;
    private View mProgressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_code);

        Intent intent = getIntent();
        mUserId = intent.getStringExtra("user_id");
        mEmail = intent.getStringExtra("email");
        mPassword = intent.getStringExtra("password");
        mPhoneNumber = intent.getStringExtra("phone_number");
        // Each extra is null when absent; email and password may be missing, which hides the
        // other-number button below.
        mToken = (Token) intent.getSerializableExtra("token");

        if (isInternetAvailable()) {
            mPhoneNumberText = (TextView) findViewById(R.id.text_phone_number);
            mPhoneNumberText.setText(mPhoneNumber);
            mCodeInput = (EditText) findViewById(R.id.input_code);
            mNewPhoneInput = (EditText) findViewById(R.id.input_new_phone);
            mNewPhoneLayout = findViewById(R.id.layout_new_phone);
            mProgressView = findViewById(R.id.progress_verify);

            findViewById(R.id.button_verify).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    verifyCode();
                }
            });
            findViewById(R.id.button_resend).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resendCode();
                }
            });

            // Another number can only be asked for with the email and password at hand.
            Button otherNumber = (Button) findViewById(R.id.button_other_number);
            otherNumber.setVisibility(mEmail != null && mPassword != null ? View.VISIBLE : View.GONE);
            otherNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNewPhoneNumber();
                }
            });
            findViewById(R.id.button_send_new_phone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendNewPhoneNumber();
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ApiSingleton.getInstance(this).cancelAllRequests(VOLLEY_TAG);
    }

    private void verifyCode() {
        String code = mCodeInput.getText().toString();
        // An empty code stops here with a "required" error; no format check is done beyond that.
        if (TextUtils.isEmpty(code)) {
            mCodeInput.setError(getString(R.string.error_field_required));
            return;
        }
        // The request carries the current mPhoneNumber, which onNewPhoneSuccess may have replaced.
        PhoneVerification phoneVerification = new PhoneVerification();
        phoneVerification.UserId = mUserId;
        phoneVerification.PhoneNumber = mPhoneNumber;
        phoneVerification.VerificationCode = code;

        // Stays visible through the login in onVerificationSuccess and is hidden only on a
        // failure, either here or there.
        mProgressView.setVisibility(View.VISIBLE);
        ApiSingleton.getInstance(this).verifyPhoneNumber(VOLLEY_TAG, phoneVerification, new Listener.ISuccess<Object>() {
            @Override
            public void onSuccess(Object response) {
                onVerificationSuccess();
            }
        }, new Listener.IError<JsonObject>() {
            @Override
            public void onError(JsonObject response) {
                mProgressView.setVisibility(View.GONE);
                // Any error response is reported as a wrong code.
                mCodeInput.setError(getString(R.string.error_wrong_code));
            }
        });
    }

    private void resendCode() {
        // Only the user id is sent; no progress is shown, and the outcome is reported with a
        // toast.
        ApiSingleton.getInstance(this).resendVerificationCode(VOLLEY_TAG, mUserId, new Listener.ISuccess<Object>() {
            @Override
            public void onSuccess(Object response) {
                Toast.makeText(VerifyCodeActivity.this, R.string.toast_verification_send, Toast.LENGTH_LONG).show();
            }
        }, new Listener.IError<JsonObject>() {
            @Override
            public void onError(JsonObject response) {
                Toast.makeText(VerifyCodeActivity.this, R.string.error_unexpected, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void sendNewPhoneNumber() {
        final String phoneNumber = mNewPhoneInput.getText().toString();
        // An empty field gets "required", a value that fails Android's phone pattern gets
        // "invalid"; nothing is sent in either case.
        if (TextUtils.isEmpty(phoneNumber) || !Patterns.PHONE.matcher(phoneNumber).matches()) {
            mNewPhoneInput.setError(TextUtils.isEmpty(phoneNumber) ? getString(R.string.error_field_required) : getString(R.string.error_invalid_phone_number));
            return;
        }
        NewPhone newPhone = new NewPhone();
        // The current email and password go with the new number; the button that opens this form
        // is shown only when both are present.
        newPhone.Email = mEmail;
        newPhone.Password = mPassword;
        newPhone.NewPhoneNumber = phoneNumber;
        ApiSingleton.getInstance(this).newPhoneNumber(VOLLEY_TAG, newPhone, new Listener.ISuccess<Object>() {
            @Override
            public void onSuccess(Object response) {
                onNewPhoneSuccess(phoneNumber);
            }
        }, new Listener.IError<JsonObject>() {
            @Override
            public void onError(JsonObject response) {
                // Any error response is shown as an invalid number.
                mNewPhoneInput.setError(getString(R.string.error_invalid_phone_number));
            }
        });
    }

    @Override
    public void onVerificationSuccess() {
        // With a stored token no login request is made.
        if (mToken != null) {
            // The account screen logged out before coming here; its session is stored back.
            AuthSingleton.getInstance(this).setToken(mToken);
            startMainActivity();
            return;
        }
        // Without a token the email and password from the intent sign in as a passenger, under the
        // same tag so onStop can cancel it.
        AuthSingleton.getInstance(this).attemptLogin(VOLLEY_TAG, mEmail, mPassword, EUserType.PASSENGER, new Listener.ISuccess<Object>() {
            @Override
            public void onSuccess(Object result) {
                startMainActivity();
            }
        }, new Listener.IError<JsonObject>() {
            @Override
            public void onError(JsonObject result) {
                // Progress was left on from verifyCode, so it is turned off here along with the
                // toast.
                mProgressView.setVisibility(View.GONE);
                Toast.makeText(VerifyCodeActivity.this, R.string.error_login, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onNewPhoneNumber() {
        // Only shows the form; sendNewPhoneNumber makes the request.
        mNewPhoneLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNewPhoneSuccess(String phone) {
        // Later verifications and the displayed number now use the new number; the form closes and
        // the same toast as a resend is shown.
        mPhoneNumber = phone;
        mPhoneNumberText.setText(phone);
        mNewPhoneLayout.setVisibility(View.GONE);
        Toast.makeText(this, R.string.toast_verification_send, Toast.LENGTH_LONG).show();
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TASK with NEW_TASK drops every screen of the task, so back from the main screen
        // cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
