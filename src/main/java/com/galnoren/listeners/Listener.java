package com.galnoren.listeners;

import com.galnoren.models.Country;
import com.galnoren.models.MenuItem;
import com.galnoren.models.Request;
import com.galnoren.models.Ride;

/**
 * Holder for the callback interfaces linking ride services, screens and dialogs.
 */
public abstract class Listener
{
	public interface ServiceCallback
	{
		/**
		 * Events pushed from the ride service to the screen hosting the ride.
		 */
		void onError(String error);

		void onEndRideByDriver(String driverId, boolean isPassenger);

		void onRideCanceled();

		void onLookForOtherDriver(String rideId);

		void onDriverDeclinedRide();

		void onNoDriverFound();

		/**
		 * Receives the ride id, so the host can act on a ride that has not yet found a driver.
		 */
		void onChanceOnNoDriverFound(String rideId);

		void onNoResponseFromDriver();

		void onShowRide(Ride ride);
	}

	/**
	 * Ride actions raised by ride fragments and handled by their hosting activity.
	 */
	public interface RideCallback
	{
		void onRequestRide(Request request);

		void onCancelRide(String reason, String userId);

		void onConfirmRide(Request request);

		void onConfirmMyDriverRide(Request request);

		void onEndRide(String id, boolean isPassenger);

		void onShowCancelReasons(String id, boolean isNoResponse);

		/**
		 * Visibility of the map's own controls is kept separate from the app's overlays.
		 */
		void showUIComponentsGoogleMaps(boolean visibility);

		void showUIComponents(boolean visibility);

		/**
		 * Lets fragments ask the host whether a ride is active before they start a new one.
		 */
		boolean hasOngoingRide();

		void removeOrderFragment();
	}

	/**
	 * Steps of the multi-screen registration flow; each onStore call keeps one field until
	 * onRegistered gets the token.
	 */
	public interface RegisterCallback
	{
		void getChosenCountry(Country country);

		void showCountryChoice();

		void onRegistered(String authToken);

		void onStoreEmail(String email);

		void onStorePassword(String password);

		void onStoreName(String name);

		void onStorePhoneNumber(String phoneNumber);
	}

	/**
	 * Phone verification results, including switching to a different number.
	 */
	public interface VerifyCallback
	{
		void onVerificationSuccess();

		void onNewPhoneNumber();

		void onNewPhoneSuccess(String phone);
	}

	public interface ForgotPasswordCallBack
	{
		void onSendEmail();
	}

	public interface FollowCallBack
	{
		void openDriverFragment(Ride request);
	}

	public interface InputCallBack
	{
		void onInputFromDialog(String text);
	}

	public interface NavigationDrawerCallback
	{
		//Called when a particular item from the navigation drawer is selected.
		void onNavigationDrawerItemSelected(MenuItem.EMenuId menuItemId);

		//Called when drawer is opened.
		void onNavigationOpen();

		//Called when drawer is closed.
		void onNavigationClosed();
	}
}
