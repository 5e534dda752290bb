/*
 * Drives sign-up as a chain of fragments in one frame: email, name, phone number, password, then
 * account creation. Each fragment reports its value back through the Listener.RegisterCallback
 * methods, which store it in a field and replace the frame with the next step, so the steps have
 * to complete in that order. The password step packs everything into a Register model for the
 * create fragment. Once onRegistered receives the new user id, the stored email, password and
 * phone number go to VerifyCodeActivity.
 */
package com.galnoren;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnoren.dialogs.ChooseCountryDialog;
import com.galnoren.fragments.RegisterCreateFragment;
import com.galnoren.fragments.RegisterEmailFragment;
import com.galnoren.fragments.RegisterNameFragment;
import com.galnoren.fragments.RegisterPasswordFragment;
import com.galnoren.fragments.RegisterPhoneNumberFragment;
import com.galnoren.listeners.Listener;
import com.galnoren.models.Country;
import com.galnoren.models.Register;

public class RegisterActivity extends BaseActivity implements Listener.RegisterCallback {

    private String mName;
    private String mEmail;
    private String mPhoneNumber;
    private String mPassword;
    private RegisterPhoneNumberFragment mPhoneNumberFragment;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        Fragment fragment = new RegisterEmailFragment();
        // The first step is not added to the back stack, so Back from it leaves the activity.
        getFragmentTransaction().replace(R.id.content_frame, fragment).commit();

        isInternetAvailable();
    }

    @Override
    public void onStoreEmail(String email) {
        mEmail = email;
        Fragment fragment = new RegisterNameFragment();
        getFragmentTransaction().replace(R.id.content_frame, fragment).addToBackStack(fragment.getClass().getName()).commit();
    }

    @Override
    public void onStoreName(String name) {
        mName = name;
        // Kept in a field so the country picked in the dialog can be handed to this fragment in
        // getChosenCountry.
        mPhoneNumberFragment = new RegisterPhoneNumberFragment();
        getFragmentTransaction().replace(R.id.content_frame, mPhoneNumberFragment).addToBackStack(mPhoneNumberFragment.getClass().getName()).commit();
    }

    @Override public void onStorePhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
        Fragment fragment = new RegisterPasswordFragment();
        getFragmentTransaction().replace(R.id.content_frame, fragment).addToBackStack(fragment.getClass().getName()).commit();
    }

    @Override
    public void onStorePassword(String password) {
        Register model = new Register();
        model.Name = mName;
        model.Email = mEmail;
        model.PhoneNumber = mPhoneNumber;
        // The password is entered once, so it also fills ConfirmPassword.
        model.ConfirmPassword = password;
        model.Password = password;
        mPassword = password;

        Fragment fragment = new RegisterCreateFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("model", model);
        // The model reaches the create fragment as a parcelable argument under "model".
        fragment.setArguments(bundle);
        // The password step is popped first and the create step takes the phone step's place on
        // the back stack, so Back from the create step skips over the password step.
        getSupportFragmentManager().popBackStack();
        getFragmentTransaction().replace(R.id.content_frame, fragment).addToBackStack(fragment.getClass().getName()).commit();

        //Esconde a logo e nome galnoren
        ImageView img = (ImageView) findViewById(R.id.registerImg);
        TextView txt = (TextView) findViewById(R.id.registerTxt);
        img.setVisibility(View.GONE);
        txt.setVisibility(View.GONE);
    }

    @Override public void onRegistered(String userId) {
        Intent intent = new Intent(this, VerifyCodeActivity.class);
        // These are the same extras that LoginActivity's phone-verification path sends; finish()
        // removes the sign-up screen so Back does not lead into it.
        intent.putExtra("user_id", userId);
        intent.putExtra("email", mEmail);
        intent.putExtra("password", mPassword);
        intent.putExtra("phone_number", mPhoneNumber);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    @Override
    public void showCountryChoice() {
        DialogFragment dialogFragment = new ChooseCountryDialog();
        dialogFragment.show(getSupportFragmentManager(), "dialog_choose_country");
    }

    @Override
    public void getChosenCountry(Country country) {
        // Needs onStoreName to have run first, since that is where mPhoneNumberFragment is set.
        mPhoneNumberFragment.setCountryInfo(country);
    }

    private FragmentTransaction getFragmentTransaction() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Enter and exit slide one way on forward steps; the two pop animations slide the other
        // way when Back unwinds a step.
        ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
        return ft;
    }

    @Override
    public void onBackPressed() {
        // The super call pops the top step, or finishes the activity on the first step; the
        // transition set below applies when that closes the activity.
        super.onBackPressed();
        // The logo, hidden on the create step, shows again on the step Back returns to.
        findViewById(R.id.registerImg).setVisibility(View.VISIBLE);
        findViewById(R.id.registerTxt).setVisibility(View.VISIBLE);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
