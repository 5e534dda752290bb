/*
 * Drives RegisterActivity through its steps (email, name, phone number with country, password) by
 * typing into each step's field and pressing continue, then checks the intent it starts. Steps are
 * fragments swapped into content_frame, so progress is observed by waiting for the fragment type
 * there rather than by timing. The helpers all act on the shared activity field, which each test
 * sets before calling any of them. The first test covers a taken email, going back a step, and
 * leaving the app while the number is checked. The second test checks that a failed account
 * creation can be backed out of.
 */
package com.galnoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galnoren.fragments.RegisterEmailFragment;
import com.galnoren.fragments.RegisterNameFragment;
import com.galnoren.fragments.RegisterPasswordFragment;
import com.galnoren.fragments.RegisterPhoneNumberFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class RegisterActivityTest extends AppHarness {

    /**
     * Set by each test right after the screen is built; every helper reads it, so none may run
     * before that assignment.
     */
    private RegisterActivity activity;

    /**
     * The continue button is looked up on the activity, not on a fragment, so this one helper
     * serves whichever step is currently shown.
     */
    private void enter(int inputId, String value) {
        ((EditText) activity.findViewById(inputId)).setText(value);
        activity.findViewById(R.id.button_continue).performClick();
    }

    /**
     * isInstance also accepts subclasses; the wait ends as soon as the requested step fragment
     * occupies content_frame.
     */
    private void waitForStep(Class<?> step) {
        idleUntil(() -> step.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)));
    }

    /** Opens the country choice on the phone step and picks its first country, the Netherlands. */
    private void chooseTheFirstCountry() {
        activity.findViewById(R.id.linear_country).performClick();
        // The country list opens as a dialog, so its list view is only read once the latest dialog
        // is an AlertDialog.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        // Lets the item click's handling run on the main looper before the caller reads the chosen
        // country's label.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void registeringStepByStepReachesVerification() {
        // Kept as a controller, not just the activity, so the test can later pause, stop, restart
        // and resume the same screen.
        ActivityController<RegisterActivity> screen = Robolectric.buildActivity(RegisterActivity.class).setup();
        activity = screen.get();
        // Runs work posted during setup so the first step is ready before anything is typed.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The assertion below shows this address is already taken, so the email step stays and its
        // field shows the existing-email error.
        enter(R.id.input_field, "demo@example.com");
        EditText email = activity.findViewById(R.id.input_field);
        idleUntil(() -> email.getError() != null);
        assertEquals(activity.getString(R.string.error_existing_email), email.getError().toString());

        enter(R.id.input_field, "fresh@example.com");
        waitForStep(RegisterNameFragment.class);
        // Back from the name step must return to the email step, and entering the email again must
        // still advance, so the step can be passed twice.
        activity.onBackPressed();
        waitForStep(RegisterEmailFragment.class);
        enter(R.id.input_field, "fresh@example.com");
        waitForStep(RegisterNameFragment.class);
        enter(R.id.input_field, "Fresh Passenger");
        waitForStep(RegisterPhoneNumberFragment.class);

        // The first country's label is checked as the Netherlands, which gives the +31 prefix
        // expected in the final intent.
        chooseTheFirstCountry();
        assertEquals(activity.getString(R.string.country_nl), ((TextView) activity.findViewById(R.id.country_txt)).getText().toString());

        // Leaving the app while the number is checked leaves continue usable on return.
        whenQueued("IsValidNumber", () -> screen.pause().stop());
        // With the chosen country this number becomes +31612345670, the phone_number extra checked
        // at the end.
        enter(R.id.input_phone_number, "612345670");
        screen.restart().resume();
        assertTrue(activity.findViewById(R.id.button_continue).isEnabled());
        // The number is entered again, since the interrupted check did not move the screen to the
        // password step.
        enter(R.id.input_phone_number, "612345670");
        waitForStep(RegisterPasswordFragment.class);
        // The error is read right after the click with no waiting, so the password is refused on
        // the click itself without a server round trip.
        enter(R.id.input_field, "short");
        assertEquals(activity.getString(R.string.error_invalid_password), ((EditText) activity.findViewById(R.id.input_field)).getError().toString());
        enter(R.id.input_field, "secret3");

        // peek leaves the intent queued, so getNextStartedActivity below still returns it.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VerifyCodeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("+31612345670", intent.getStringExtra("phone_number"));
        assertEquals("fresh@example.com", intent.getStringExtra("email"));
        // The id is made by the server, so only its presence is checked.
        assertNotNull(intent.getStringExtra("user_id"));
    }

    @Test
    public void backFromACreateThatFailedReturnsToThePhoneStep() {
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        enter(R.id.input_field, "late@example.com");
        waitForStep(RegisterNameFragment.class);
        enter(R.id.input_field, "Late Passenger");
        waitForStep(RegisterPhoneNumberFragment.class);
        chooseTheFirstCountry();
        enter(R.id.input_phone_number, "612345670");
        waitForStep(RegisterPasswordFragment.class);
        // The email is taken by someone else meanwhile, so the account cannot be created.
        server.createAccount("Quicker Passenger", "late@example.com", "+31612345671", "secret9");
        enter(R.id.input_field, "secret3");
        // The error layout may not be in the hierarchy yet, so it is checked for null before its
        // visibility is read.
        idleUntil(() -> activity.findViewById(R.id.layout_create_error) != null
                && activity.findViewById(R.id.layout_create_error).getVisibility() == View.VISIBLE);

        activity.onBackPressed();
        waitForStep(RegisterPhoneNumberFragment.class);
        // After going back the error layout is gone from the hierarchy, not just hidden, and the
        // registration image shows again.
        assertNull(activity.findViewById(R.id.layout_create_error));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.registerImg).getVisibility());
    }
}
