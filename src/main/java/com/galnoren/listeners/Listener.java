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

		void onEndRideByDriver(String rideId, boolean showRating);

		void onRideCanceled();

		void onLookForOtherDriver(String rideId);

		void onDriverDeclinedRide();

		void onNoDriverFound();

		/**
		 * Receives the server's message about a ride that has not yet found a driver, for the host
		 * to show.
		 */
		void onChanceOnNoDriverFound(String message);

		void onNoResponseFromDriver();

		void onShowRide(Ride ride);
	}

	/**
	 * Ride actions raised by ride fragments and handled by their hosting activity.
	 */
	public interface RideCallback
	{
		void onRequestRide(Request request);

		void onCancelRide(String rideId, String reason);

		void onConfirmRide(Request request);

		void onConfirmMyDriverRide(Request request);

		void onEndRide(String rideId, boolean showRating);

		void onShowCancelReasons(String rideId, boolean showRating);

		/**
		 * Visibility of the map's own controls is kept separate from the app's overlays.
		 */
		void showUIComponentsGoogleMaps(boolean show);

		void showUIComponents(boolean show);

		/**
		 * Lets fragments ask the host whether a ride is active before they start a new one.
		 */
		boolean hasOngoingRide();

		void removeOrderFragment();
	}

	/**
	 * Steps of the multi-screen registration flow; each onStore call keeps one field until
	 * onRegistered gets the new user's id.
	 */
	public interface RegisterCallback
	{
		void getChosenCountry(Country country);

		void showCountryChoice();

		void onRegistered(String userId);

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
		void openDriverFragment(Ride ride);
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
