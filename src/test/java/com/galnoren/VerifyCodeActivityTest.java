/*
 * Tests VerifyCodeActivity against an account made on the stub server, reading the code that the
 * server records for a phone number through a stub endpoint. open() creates the account and starts
 * the screen with the extras registration would pass, setting the shared account and activity
 * fields that every test then uses. The tests cover a correct code signing in, a wrong code
 * followed by a resend, and switching to another number, which gets a code of its own.
 */
package com.galnoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galnoren.library.singletons.AuthSingleton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class VerifyCodeActivityTest extends AppHarness {

    /**
     * Set by open(); the last test reads its phone after the number change.
     */
    private StubServer.Account account;
    private VerifyCodeActivity activity;

    private void open() {
        // The account is created first so the user_id extra carries the id the server really
        // assigned.
        account = server.createAccount("New Passenger", "new@example.com", "+31687654321", "secret2");
        Intent intent = new Intent(app, VerifyCodeActivity.class)
                .putExtra("user_id", account.id)
                .putExtra("email", "new@example.com")
                .putExtra("password", "secret2")
                .putExtra("phone_number", "+31687654321");
        activity = Robolectric.buildActivity(VerifyCodeActivity.class, intent).setup().get();
    }

    private void verify(String code) {
        ((EditText) activity.findViewById(R.id.input_code)).setText(code);
        activity.findViewById(R.id.button_verify).performClick();
    }

    private static String textedCode(String phone) {
        // '+' is sent as %2B because a raw '+' in a query string reads as a space, so +31687654321
        // goes out as %2B31687654321; quotes are stripped from the returned JSON string.
        return stub("/Stub/Sms?phone=" + phone.replace("+", "%2B")).replace("\"", "");
    }

    @Test
    public void theTextedCodeSignsThePassengerIn() {
        open();
        verify(textedCode("+31687654321"));
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The stored token belongs to the new account, so sign-in used that account.
        assertEquals(account.id, AuthSingleton.getInstance(app).getToken().UserId);
    }

    @Test
    public void aWrongCodeIsRefusedAndACodeCanBeResent() {
        open();
        String first = textedCode("+31687654321");
        // Always differs from the texted code: 000000, unless that is the code, then 111111.
        verify(first.equals("000000") ? "111111" : "000000");
        EditText code = activity.findViewById(R.id.input_code);
        idleUntil(() -> code.getError() != null);
        assertEquals(activity.getString(R.string.error_wrong_code), code.getError().toString());

        activity.findViewById(R.id.button_resend).performClick();
        // Waits for the resend confirmation before reading the code, so the code read next is the
        // one sent after the resend.
        idleUntil(() -> activity.getString(R.string.toast_verification_send).equals(ShadowToast.getTextOfLatestToast()));
        verify(textedCode("+31687654321"));
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
    }

    @Test
    public void anotherNumberGetsItsOwnCode() {
        open();
        activity.findViewById(R.id.button_other_number).performClick();
        // The other-number form must show at once after the click, without waiting.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_new_phone).getVisibility());
        ((EditText) activity.findViewById(R.id.input_new_phone)).setText("+31611112222");
        activity.findViewById(R.id.button_send_new_phone).performClick();
        TextView phone = activity.findViewById(R.id.text_phone_number);
        // The shown number switches to the new one once the server has accepted it.
        idleUntil(() -> phone.getText().toString().equals("+31611112222"));
        assertNotNull(textedCode("+31611112222"));
        assertNotEquals("+31687654321", account.phone);

        // The new number's code is enough to finish verification.
        verify(textedCode("+31611112222"));
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
    }
}
