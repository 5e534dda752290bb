/*
 * Runs the passenger sign-in screen. It checks the typed email and password, sends them through
 * AuthSingleton as a PASSENGER login, and on success saves the email in the session and opens
 * MainActivity as a fresh task. Server failures are mapped back onto the email or password field,
 * except a "phone" failure, which carries the user's id and phone number and sends them to
 * VerifyCodeActivity. While a request is pending the form is swapped for a progress view, and
 * onStop cancels every request tagged with this instance's VOLLEY_TAG. Two links lead to
 * registration and to password recovery.
 */
package com.galnoren;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galnoren.library.helpers.EUserType;
import com.galnoren.library.listeners.Listener;
import com.galnoren.library.singletons.AuthSingleton;
import com.galnoren.library.singletons.SessionSingleton;
import com.galnoren.sinlgetons.ApiSingleton;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.UUID;

public class LoginActivity extends BaseActivity {

    /**
     * Random for each activity instance, so the cancel in onStop drops only the login requests
     * this screen sent.
     */
    private final String VOLLEY_TAG = UUID.randomUUID().toString();
    private EditText mEmailInput;
    private EditText mPasswordInput;
    private Button mLoginButton;

    private View mLogoLayout;
    private View mLoginFormView;
    private View mProgressView;
    private Button mRegisterButton;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Views are found and wired only when isInternetAvailable() returns true; otherwise every
        // view field stays null.
        if (isInternetAvailable()) {
            mEmailInput = (EditText) findViewById(R.id.input_email);
            mEmailInput.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
                @Override
                public void afterTextChanged(Editable s) {
                    String result = s.toString().replaceAll(" ", "");
                    if (!s.toString().equals(result)) {
                        mEmailInput.setText(result);
                        mEmailInput.setSelection(result.length());
                    }
                }
            });
            mRegisterButton = (Button) findViewById(R.id.button_register);
            mPasswordInput = (EditText) findViewById(R.id.input_password);
            TextView forgotPassword = (TextView) findViewById(R.id.link_forgot);
            mPasswordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                    // Handles both the IME action declared with R.id.login and IME_NULL, which is
                    // what a hardware keyboard's Enter key reports; returning true consumes the
                    // event.
                    if (id == R.id.login || id == EditorInfo.IME_NULL) {
                        attemptLogin();
                        return true;
                    }
                    return false;
                }
            });

            // Prefills the last email that signed in successfully; requestLogin writes it under
            // the same "emailUser" key.
            String storedEmail = SessionSingleton.getInstance(this).getStringFromSession("emailUser");
            mEmailInput.setText(storedEmail);

            mLoginButton = (Button) findViewById(R.id.button_sign_in);
            mLoginButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    attemptLogin();
                }
            });

            mRegisterButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            });

            forgotPassword.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            });

            mLogoLayout = findViewById(R.id.layout_logo);
            mLoginFormView = findViewById(R.id.layout_login_form);
            mProgressView = findViewById(R.id.progress_login);
        }
    }

    @Override protected void onStop() {
        super.onStop();
        // Drops any pending request sent under this screen's tag and brings the form back for when
        // the user returns.
        ApiSingleton.getInstance(this).cancelAllRequests(VOLLEY_TAG);
        hideLoginProgress();
    }

    private void attemptLogin() {
        // The progress view is shown before validation and hidden again below if a field fails, so
        // the button stays disabled while a request is actually running.
        showLoginProgress();

        // Reset errors.
        mEmailInput.setError(null);
        mPasswordInput.setError(null);

        // Store values at the time of the login attempt.
        String email = mEmailInput.getText().toString();
        String password = mPasswordInput.getText().toString();

        boolean cancel = false;
        // Check that a password was entered.
        if (TextUtils.isEmpty(password)) {
            setError(mPasswordInput, getString(R.string.error_field_required), 1);
            cancel = true;
        }

        // Empty input gets the required-field message, and text that Patterns.EMAIL_ADDRESS
        // rejects, such as "user@", gets the invalid-email one. This check runs after the password
        // check, so when both fields fail the email field's focus request comes last and wins.
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            setError(mEmailInput, TextUtils.isEmpty(email) ? getString(R.string.error_field_required) : getString(R.string.error_invalid_email), 0);
            cancel = true;
        }

        if (cancel) {
            hideLoginProgress();
        } else {
            requestLogin(email, password);
        }
    }

    /**
     * Disabling the button keeps a second tap from sending a second request while one is pending.
     */
    private void showLoginProgress(){
        mLoginButton.setEnabled(false);
        showProgress(true);
    }

    private void hideLoginProgress() {
        mLoginButton.setEnabled(true);
        showProgress(false);
    }

    private void requestLogin(final String email, final String password) {
        // The email and password are captured as finals so both callbacks can reuse them: the
        // success path stores the email, and the phone-verification path forwards both.
        AuthSingleton.getInstance(LoginActivity.this).attemptLogin(
                VOLLEY_TAG, email, password, EUserType.PASSENGER,
                new Listener.ISuccess<Object>() {
                    @Override public void onSuccess(Object result) {
                        //Adiciona o email do usuário a sessão
                        SessionSingleton.getInstance(LoginActivity.this).addToSession("emailUser", email);

                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        // Clearing the task leaves MainActivity as the only activity, so Back from
                        // it cannot return to the login screen; finish() closes this one as well.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
                        finish();
                    }
                },
                new Listener.IError<JsonObject>() {
                    @Override public void onError(JsonObject result) {
                        hideLoginProgress();
                        try {
                            // A null result falls back to the password field with the generic
                            // login message. Otherwise error_uri names the field: "phone" goes to
                            // verification, "email" marks the email input and any other value
                            // marks the password input.
                            String errorField = result != null ? result.get("error_uri").getAsString() : "password";
                            String errorMessage = result != null ? result.get("error_description").getAsString() : getString(R.string.error_login);
                            if (errorField.equalsIgnoreCase("phone")) {
                                // For a "phone" error, error_description is itself JSON object
                                // text holding user_id and phone_number. Those values are passed
                                // on with the credentials, in the same extras
                                // RegisterActivity.onRegistered sends.
                                JsonParser parser = new JsonParser();
                                JsonObject userInfo = (JsonObject) parser.parse(errorMessage);

                                Intent intent = new Intent(LoginActivity.this, VerifyCodeActivity.class);
                                intent.putExtra("user_id", userInfo.get("user_id").getAsString());
                                intent.putExtra("email", email);
                                intent.putExtra("password", password);
                                intent.putExtra("phone_number", userInfo.get("phone_number").getAsString());
                                startActivity(intent);
                            } else {
                                setError(errorField.equalsIgnoreCase("email") ? mEmailInput : mPasswordInput, errorMessage, 0);
                            }
                        } catch (Exception ex) {
                            // Missing keys, a non-object description or unparsable JSON all end
                            // here, with the generic message on the password field.
                            setError(mPasswordInput, getString(R.string.error_login), 0);
                        }
                    }
                });
    }

    /**
     * Shows the message on the field and moves focus to it, passing order through as the focus
     * direction.
     */
    private void setError(TextView view, String error, int order) {
        view.setError(error);
        view.requestFocus(order);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // From API 13 the form and progress view cross-fade over the platform's short animation
        // time. The visibility changes wait for onAnimationEnd, so the form leaves the layout
        // after it has faded out, and the logo and register button switch at that same moment
        // without fading.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            mLoginFormView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override public void onAnimationEnd(Animator animation) {
                            mLogoLayout.setVisibility(show ? View.GONE : View.VISIBLE);
                            mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                            mRegisterButton.setVisibility(show ? View.GONE : View.VISIBLE);
                        }
                    });

            mProgressView.animate().setDuration(shortAnimTime).alpha(show ? 1: 0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override public void onAnimationEnd(Animator animation) {
                            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                        }
                    });

        } else {
            // Older versions swap the visibilities at once, without animation.
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            mRegisterButton.setVisibility(show ? View.GONE : View.VISIBLE);
            mLogoLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }
}
