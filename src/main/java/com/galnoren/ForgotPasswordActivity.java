/*
 * Validates the typed email, sends a password reset request for it, and on success shows a toast
 * and closes with a slide animation; on failure it marks the field. The views and the send button
 * are wired in onCreate only when isInternetAvailable() reports a connection, so every later
 * method relies on that having held. The progress indicator and the disabled button cover the time
 * a request is outstanding, and onStop cancels pending requests under this instance's tag.
 */
package com.galnoren;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galnoren.library.listeners.Listener;
import com.galnoren.sinlgetons.ApiSingleton;
import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * Asks the server to mail a password reset link to the typed email, then goes back to login.
 */
public class ForgotPasswordActivity extends BaseActivity implements com.galnoren.listeners.Listener.ForgotPasswordCallBack {

    /**
     * A fresh UUID per instance, so the tag passed with the reset request and to cancelAllRequests
     * in onStop belongs to this screen alone.
     */
    private final String VOLLEY_TAG = UUID.randomUUID().toString();
    private EditText mEmailInput;
    private Button mSendButton;
    private View mProgressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        if (isInternetAvailable()) {
            mEmailInput = (EditText) findViewById(R.id.input_email);
            mProgressView = findViewById(R.id.progress_send);
            mSendButton = (Button) findViewById(R.id.button_send);
            mSendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendEmail();
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ApiSingleton.getInstance(this).cancelAllRequests(VOLLEY_TAG);
    }

    private void sendEmail() {
        String email = mEmailInput.getText().toString();
        // An empty field gets the "required" error, a non-empty one that fails the email pattern
        // gets "invalid"; focus moves to the field and no request is sent.
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mEmailInput.setError(TextUtils.isEmpty(email) ? getString(R.string.error_field_required) : getString(R.string.error_invalid_email));
            mEmailInput.requestFocus();
            return;
        }
        showProgress(true);
        ApiSingleton.getInstance(this).requestPasswordReset(VOLLEY_TAG, email, new Listener.ISuccess<Object>() {
            @Override
            public void onSuccess(Object response) {
                onSendEmail();
            }
        }, new Listener.IError<JsonObject>() {
            @Override
            public void onError(JsonObject response) {
                // Any error response is shown as an unknown email, and progress is turned off so
                // the button can be pressed again.
                showProgress(false);
                mEmailInput.setError(getString(R.string.error_unknown_email));
                mEmailInput.requestFocus();
            }
        });
    }

    /**
     * True disables the send button and shows the spinner, false does the reverse, so the button
     * cannot be pressed again while a request is outstanding.
     */
    private void showProgress(boolean show) {
        mSendButton.setEnabled(!show);
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSendEmail() {
        Toast.makeText(this, R.string.forgot_password_sent, Toast.LENGTH_LONG).show();
        // Progress is not turned off here because the screen is finishing.
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
