/*
 * Drives the account screen end to end against StubServer. Each test signs the demo passenger in,
 * opens the screen from the drawer, edits fields and taps save, waits on the main looper for the
 * outcome, then checks the field errors and the server's stored record. The tests cover a saved
 * name, refused email and password changes, a landline that needs SMS verification, and checks
 * that fail or are cut off.
 */
package com.galnoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.galnoren.fragments.AccountFragment;
import com.galnoren.library.singletons.AuthSingleton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class AccountActivityTest extends AppHarness {

    private AccountActivity account;
    private ActivityController<AccountActivity> accountScreen;

    private void openFromTheDrawer() {
        MainActivity main = openMain();
        selectInDrawer(main, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Drawer item 1 must start AccountActivity, and its intent is then used to build the
        // screen.
        assertEquals(AccountActivity.class.getName(), intent.getComponent().getClassName());
        accountScreen = Robolectric.buildActivity(AccountActivity.class, intent).setup();
        account = accountScreen.get();
        // A non-empty email field signals that the loaded profile is on screen and can be edited.
        idleUntil(() -> account.getSupportFragmentManager().findFragmentByTag("AccountFragment") instanceof AccountFragment
                && ((EditText) account.findViewById(R.id.text_email)).getText().length() > 0);
    }

    private EditText field(int id) {
        return account.findViewById(id);
    }

    private void save() {
        account.findViewById(R.id.button_update_user).performClick();
    }

    @Test
    public void theAccountIsLoadedAndANewNameSaved() {
        openFromTheDrawer();
        assertEquals("demo@example.com", field(R.id.text_email).getText().toString());
        assertEquals("+31612345678", field(R.id.text_phone_number).getText().toString());
        field(R.id.text_name).setText("Renamed Passenger");
        save();
        idleUntil(() -> account.getString(R.string.account_update_success).equals(ShadowToast.getTextOfLatestToast()));
        // The server's record must hold the new name and the unchanged email.
        assertEquals("Renamed Passenger|demo@example.com|", server.describe("demo@example.com", null));
    }

    @Test
    public void aTakenEmailAndAWrongOrShortPasswordAreRefused() {
        // Another account already owns this email, so changing to it must be refused.
        server.createAccount("Other", "other@example.com", "+31600000000", "secret9");
        openFromTheDrawer();
        field(R.id.text_email).setText("other@example.com");
        save();
        idleUntil(() -> field(R.id.text_email).getError() != null);
        assertEquals(account.getString(R.string.error_existing_email), field(R.id.text_email).getError().toString());

        field(R.id.text_email).setText("demo@example.com");
        account.findViewById(R.id.img_button_view_password).performClick();
        field(R.id.text_current_password).setText("not-my-password");
        // Five characters are refused at once, with no idling, so this check runs on the tap
        // itself. The six characters below pass it and reach the server, which then rejects the
        // current password.
        field(R.id.text_new_password).setText("abc12");
        save();
        assertEquals(account.getString(R.string.error_invalid_password), field(R.id.text_new_password).getError().toString());

        field(R.id.text_new_password).setText("abc123");
        save();
        idleUntil(() -> field(R.id.text_current_password).getError() != null);
        assertEquals(account.getString(R.string.error_wrong_password), field(R.id.text_current_password).getError().toString());
        // None of the refused saves changed the stored profile.
        assertEquals("Demo Passenger|demo@example.com|", server.describe("demo@example.com", null));
    }

    @Test
    public void aLandlineSavedTwiceIsVerifiedOnceAndKeepsTheSession() {
        openFromTheDrawer();
        // Kept to show that the session restored after verification belongs to the same user.
        String userId = AuthSingleton.getInstance(app).getToken().UserId;
        field(R.id.text_phone_number).setText("+31201234567");
        save();
        idleUntil(() -> account.getSupportFragmentManager().findFragmentByTag("dialog_message") != null);
        // A second save while the dialog is up must not start verification twice.
        save();
        idleUntil(() -> shadowOf(account).peekNextStartedActivity() != null);
        Intent intent = shadowOf(account).getNextStartedActivity();
        assertEquals(VerifyCodeActivity.class.getName(), intent.getComponent().getClassName());
        // Gives a duplicate start 300 ms to appear before asserting that there is none.
        idleFor(300);
        assertNull(shadowOf(account).getNextStartedActivity());
        // The session token stays cleared while the new number is unverified.
        assertNull(AuthSingleton.getInstance(app).getToken());

        VerifyCodeActivity verify = Robolectric.buildActivity(VerifyCodeActivity.class, intent).setup().get();
        ((EditText) verify.findViewById(R.id.input_code)).setText(stub("/Stub/Sms?phone=%2B31201234567").replace("\"", ""));
        verify.findViewById(R.id.button_verify).performClick();
        idleUntil(() -> shadowOf(verify).peekNextStartedActivity() != null);
        assertEquals(userId, AuthSingleton.getInstance(app).getToken().UserId);
    }

    @Test
    public void checksThatFailOrAreDroppedDoNotLockTheForm() throws java.io.IOException {
        openFromTheDrawer();
        field(R.id.text_email).setText("new@example.com");
        account.findViewById(R.id.img_button_view_password).performClick();
        field(R.id.text_current_password).setText("secret1");
        field(R.id.text_new_password).setText("abc123");
        field(R.id.text_phone_number).setText("+31687650000");
        // With the server down, the email, password and phone checks all fail. Each field must get
        // the unexpected-error message and the form must unlock.
        server.stop();
        try {
            save();
            idleUntil(() -> account.findViewById(R.id.button_update_user).isEnabled());
        } finally {
            // Restarted in finally, so a failed wait does not leave the shared server down for
            // later tests.
            server.start(StubServer.PORT);
        }
        String unexpected = account.getString(R.string.error_unexpected);
        assertEquals(unexpected, field(R.id.text_email).getError().toString());
        assertEquals(unexpected, field(R.id.text_current_password).getError().toString());
        assertEquals(unexpected, field(R.id.text_phone_number).getError().toString());
        assertEquals(View.GONE, account.findViewById(R.id.progress_update).getVisibility());

        // A check dropped because the screen was left does not lock the form either.
        whenQueued("IsEmailAvailable", () -> accountScreen.pause().stop());
        // On this tap the screen is stopped as soon as the email check is queued, before that
        // request can answer.
        save();
        accountScreen.restart().resume();
        // Checked right after resuming, with no idling, so the form must already be unlocked.
        assertTrue(account.findViewById(R.id.button_update_user).isEnabled());
        assertEquals(View.GONE, account.findViewById(R.id.progress_update).getVisibility());
    }
}
