/*
 * Covers sign-in and password reset against the stub server. login builds a fresh LoginActivity,
 * types the email and password and presses sign in. Tests then either read field errors through
 * error or wait for the next started activity. Empty and malformed fields are flagged in place at
 * once, while a wrong password and an unknown email come back from the server as errors on the
 * matching field. An account created on the server for a new passenger leads to
 * VerifyCodeActivity, carrying its id, phone number and password.
 */
package com.galnoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class LoginActivityTest extends AppHarness {

    private LoginActivity login(String email, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.input_email)).setText(email);
        ((EditText) activity.findViewById(R.id.input_password)).setText(password);
        activity.findViewById(R.id.button_sign_in).performClick();
        return activity;
    }

    /**
     * Returns null when the field has no error, so assertNull can tell a clear field from one that
     * shows text.
     */
    private static String error(LoginActivity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void aVerifiedPassengerReachesTheMainScreen() {
        LoginActivity activity = login("demo@example.com", "secret1");
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fieldErrorsAreShownOnTheirFields() {
        LoginActivity activity = login("", "");
        // Both empty fields are flagged at once, not only the first one.
        assertEquals(activity.getString(R.string.error_field_required), error(activity, R.id.input_email));
        assertEquals(activity.getString(R.string.error_field_required), error(activity, R.id.input_password));

        // A malformed email flags only the email field; the valid password gets no error.
        activity = login("not-an-email", "secret1");
        assertEquals(activity.getString(R.string.error_invalid_email), error(activity, R.id.input_email));
        assertNull(error(activity, R.id.input_password));

        LoginActivity wrong = login("demo@example.com", "wrong-password");
        // The server's message is shown as it is on the password field, and no screen is started.
        idleUntil(() -> error(wrong, R.id.input_password) != null);
        assertEquals("The password is wrong", error(wrong, R.id.input_password));
        assertNull(shadowOf(wrong).peekNextStartedActivity());

        // An unknown account gives an error on the email field instead.
        LoginActivity unknown = login("nobody@example.com", "secret1");
        idleUntil(() -> error(unknown, R.id.input_email) != null);
    }

    @Test
    public void anUnverifiedPhoneLeadsToVerification() {
        StubServer.Account account = server.createAccount("New Passenger", "new@example.com", "+31687654321", "secret2");
        LoginActivity activity = login("new@example.com", "secret2");
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VerifyCodeActivity.class.getName(), intent.getComponent().getClassName());
        // The new account's id must reach VerifyCodeActivity as user_id.
        assertEquals(account.id, intent.getStringExtra("user_id"));
        assertEquals("+31687654321", intent.getStringExtra("phone_number"));
        assertEquals("secret2", intent.getStringExtra("password"));
    }

    @Test
    public void forgotPasswordMailsAKnownEmailAndGoesBack() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.link_forgot).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgotPasswordActivity.class.getName(), intent.getComponent().getClassName());

        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class, intent).setup().get();
        EditText email = activity.findViewById(R.id.input_email);
        email.setText("nobody@example.com");
        activity.findViewById(R.id.button_send).performClick();
        // The unknown-email error arrives only after the request returns, so the test waits for
        // it.
        idleUntil(() -> email.getError() != null);
        assertEquals(activity.getString(R.string.error_unknown_email), email.getError().toString());

        email.setText("demo@example.com");
        activity.findViewById(R.id.button_send).performClick();
        // A known email finishes the screen and leaves a toast confirming that the mail was sent.
        idleUntil(activity::isFinishing);
        assertEquals(activity.getString(R.string.forgot_password_sent), ShadowToast.getTextOfLatestToast());
    }
}
