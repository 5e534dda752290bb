/*
 * Runs a ride-ordering map screen: a fixed centre pin picks the pickup point, and each camera move
 * reverse-geocodes the map centre into the address field, while typing an address and pressing
 * Done (or the keyboard back key) forward-geocodes it and pans the camera there. Only a successful
 * geocode fills mDepartureAddress, and any text edit clears it, so requestRide can send only an
 * address that matches the field. The flags isCameraChanged, searchForAddress and
 * animateOrderButton link drags, typed searches, own-location updates and the order button.
 * EventBus events, delivered between onStart and onStop, toggle the UI and add or remove a marker.
 * The host activity must implement Listener.RideCallback, and getMapAsync in onActivityCreated
 * leads to onMapReady, which sets up the map and checks for a current ride.
 */
package com.galnoren.fragments;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnoren.R;
import com.galnoren.events.AddMarkerEvent;
import com.galnoren.events.GoToCurrentLocationEvent;
import com.galnoren.events.RemoveMarkerEvent;
import com.galnoren.events.ShowDriverFragment;
import com.galnoren.events.ShowMapUIEvent;
import com.galnoren.events.ShowUIEvent;
import com.galnoren.library.helpers.GMapV2Geocode;
import com.galnoren.library.helpers.PlaceAutocompleteAdapter;
import com.galnoren.library.helpers.Util;
import com.galnoren.library.models.Address;
import com.galnoren.library.singletons.SessionSingleton;
import com.galnoren.library.views.BackAutoCompleteTextView;
import com.galnoren.library.views.TouchableWrapper;
import com.galnoren.listeners.Listener;
import com.galnoren.models.Request;
import com.galnoren.models.Ride;
import com.galnoren.sinlgetons.ApiSingleton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.greenrobot.event.EventBus;

import java.util.UUID;

import org.json.JSONObject;

public class MapFragment extends SupportMapFragment implements GoogleMap.OnMyLocationChangeListener,
        GoogleMap.OnCameraChangeListener, OnMapReadyCallback {

    private BackAutoCompleteTextView mLocationAutoCompleteTextView;
    /**
     * Geocoded pickup address. Only the findAddress callbacks set it, and the text watcher nulls
     * it before every edit of the field, including edits made by setText.
     */
    private Address mDepartureAddress;
    private ImageView mButtonPoint;
    private Button mButtonOrder;
    private ImageView mShadowCircle;
    /**
     * True once the camera has been moved by a drag, a typed search, a marker or a ride request.
     * While it is true, onMyLocationChange no longer moves the camera. Only goToCurrentLocation
     * sets it back to false.
     */
    private boolean isCameraChanged = false;
    /**
     * When false, onCameraChange skips reverse geocoding, so panning to a typed address does not
     * overwrite the typed text. A drag sets it back to true.
     */
    private boolean searchForAddress = true;
    private GoogleMap map;
    private GMapV2Geocode mGMapV2Geocode;
    private LinearLayout mRootView;
    private TouchableWrapper mMapView;
    private Listener.RideCallback mCallback;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Random per instance, so cancelAllRequests in onStop drops only the requests this fragment
     * sent with this tag.
     */
    private final String VOLLEY_TAG = UUID.randomUUID().toString();
    /**
     * Set while the pin is lowered during a drag, so repeated onDrag calls in one touch do not
     * restart the animation. animateOrderButtonUnTouch clears it.
     */
    private boolean orderButtonAnimating = false;
    /**
     * Gates both pin animations. It is false while a finger is on the order button, after a ride
     * request, or while the address field is hidden.
     */
    private boolean animateOrderButton = true;
    /**
     * Latest own-location fix, or null until onMapReady finds a last known location or the first
     * my-location callback arrives. It decides whether the first fix also sets the zoom, and it
     * supplies the passenger coordinates of a request.
     */
    private Location currentLocation;
    private Marker locationMarker;

    /**
     * requestRide copies mCarVip into IsLux and mCarEco into IsGreen.
     */
    private boolean mCarVip;
    private boolean mCarEco;
    private boolean mCarComfy = true;

    /**
     * Builds the geocoder for this activity and casts the activity to the ride callback. If the
     * activity does not implement the callback, this fails at once with a ClassCastException that
     * names the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mGMapV2Geocode = new GMapV2Geocode(activity);
        try {
            mCallback = (Listener.RideCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement Listener.RideCallback");
        }
    }

    /**
     * The order button and the centre pin are shown in turn: true shows the button and hides the
     * pin, false does the reverse. Null checks cover calls made before onCreateView.
     */
    private void showOrderButtonView(boolean show) {
        if (mButtonOrder != null)
            mButtonOrder.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        if (mButtonPoint != null)
            mButtonPoint.setVisibility(!show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Also sets animateOrderButton, so hiding the address field stops the pin animations until it
     * is shown again.
     */
    public void showAddressView(boolean show) {
        animateOrderButton = show;
        if (mLocationAutoCompleteTextView != null) {
            mLocationAutoCompleteTextView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Turns scroll and zoom gestures on or off together. Because onDrag checks
     * isScrollGesturesEnabled, turning them off also stops drag handling.
     */
    private void showGoogleMapComponents(boolean show) {
        if (map != null) {
            map.getUiSettings().setScrollGesturesEnabled(show);
            map.getUiSettings().setZoomGesturesEnabled(show);
        }
    }

    /**
     * Builds a LinearLayout root that holds a RelativeLayout. Inside it, a TouchableWrapper holds
     * the map view and the inflated overlay. Overlay views are found through mMapView because the
     * overlay is a child of the wrapper.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View superView = super.onCreateView(inflater, container, bundle);
        // A drag counts only while scrolling is allowed. It marks the camera as moved by the user,
        // turns reverse geocoding back on, hides the keyboard and lowers the pin, unless a ride is
        // already going on.
        mMapView = new TouchableWrapper(getActivity()) {
            @Override
            public void onDrag() {
                if (map != null && map.getUiSettings().isScrollGesturesEnabled()) {
                    isCameraChanged = true;
                    searchForAddress = true;
                    removeFocusEditText();
                    if (!mCallback.hasOngoingRide())
                        animateOrderButtonTouch();
                }
            }

            @Override
            public void onTouch() {
                removeFocusEditText();
            }

            // On release the pin bounces back, unless a ride is going on.
            @Override
            public void onUnTouch() {
                if (!mCallback.hasOngoingRide())
                    animateOrderButtonUnTouch();
            }
        };
        mMapView.addView(superView);

        mRootView = new LinearLayout(getActivity());
        mRootView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        mRootView.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout relative = new RelativeLayout(getActivity());
        relative.addView(mMapView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        mRootView.addView(relative, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        RelativeLayout mapLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.layout_map_layout, null);
        mMapView.addView(mapLayout);

        mLocationAutoCompleteTextView = (BackAutoCompleteTextView) mMapView.findViewById(R.id.edit_location);
        // The soft keyboard back key is handled like Done: the typed text is geocoded, and
        // searchForAddress is set to false so the camera pan it causes does not reverse-geocode
        // and replace the text.
        mLocationAutoCompleteTextView.setSoftKeyboardBackListener(new BackAutoCompleteTextView.SoftKeyboardBackListener() {
            @Override
            public void onBackClicked(TextView textView) {
                isCameraChanged = true;
                searchForAddress = false;
                removeFocusEditText();
                findAddress(textView.getText().toString());
            }
        });
        mLocationAutoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // Any edit makes the stored pickup address invalid, so requestRide refuses the
                // order until a new geocode succeeds.
                mDepartureAddress = null;
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        startFadeInAnimation(mLocationAutoCompleteTextView, 2 * 1000);
        mLocationAutoCompleteTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Returns false in every case, so the editor action is not consumed and default
                // handling still runs after the search starts.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    isCameraChanged = true;
                    searchForAddress = false;
                    removeFocusEditText();
                    findAddress(textView.getText().toString());
                }
                return false;
            }
        });

        mButtonPoint = (ImageButton) mMapView.findViewById(R.id.button_order_here_point);
        mButtonOrder = (Button) mMapView.findViewById(R.id.button_order_here);
        mShadowCircle = (ImageView) mMapView.findViewById(R.id.shadow_circle);

        mButtonOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestRide();
            }
        });
        // This touch listener only toggles animateOrderButton and returns false, so the click
        // listener above still gets the tap.
        mButtonOrder.setOnTouchListener(orderOnTouchListener);

        return mRootView;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void animateOrderButtonTouch() {
        if (animateOrderButton) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                showOrderButtonView(false);
            } else {
                if (!orderButtonAnimating) {
                    orderButtonAnimating = true;
                    // Stops the order button's fade-in, since the button is about to be hidden.
                    mButtonOrder.clearAnimation();
                    int top = mButtonPoint.getTop() + Util.getDpAsPixels(getActivity(), 22);
                    ViewPropertyAnimator animator = mButtonPoint.animate();
                    // Cancels any bounce-back still running before the listener is replaced, so
                    // two animations do not both drive y.
                    animator.cancel();
                    animator.setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            showOrderButtonView(false);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
                    animator.setInterpolator(new LinearInterpolator());
                    animator.y(top).setDuration(500);
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void animateOrderButtonUnTouch() {
        if (animateOrderButton) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                showOrderButtonView(true);
            } else {
                orderButtonAnimating = false;
                int top = mButtonPoint.getTop();
                ViewPropertyAnimator animator = mButtonPoint.animate();
                animator.cancel();
                animator.setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        showOrderButtonView(true);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
                animator.setInterpolator(new BounceInterpolator());
                animator.y(top).setDuration(1000);
            }
        }
    }

    private void startFadeInAnimation(View view, int durationMillis) {
        AlphaAnimation fadeImage = new AlphaAnimation(0, 1);
        view.startAnimation(fadeImage);
        fadeImage.setDuration(durationMillis);
    }

    private void startFadeInAlphaAnimation(View view) {
        Animation alphaOut = AnimationUtils.loadAnimation(getActivity(), R.anim.shrink_out_alpha);
        view.startAnimation(alphaOut);
    }

    /**
     * getMapAsync makes onMapReady run later. initAutoComplete has an effect only if setApiClient
     * gave a connected client before this point.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getMapAsync(this);
        initAutoComplete();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so the onEvent handlers never run on a
        // stopped fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Pending geocode requests and the ride check are dropped so their callbacks do not run
        // against a stopped fragment.
        mGMapV2Geocode.cancelRequests();
        ApiSingleton.getInstance(getActivity()).cancelAllRequests(VOLLEY_TAG);
        mLocationAutoCompleteTextView.clearAnimation();
        mButtonOrder.clearAnimation();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (mButtonOrder != null) mButtonOrder.animate().cancel();
            if (mButtonPoint != null) mButtonPoint.animate().cancel();
        }
    }

    /**
     * Each onEvent handler reposts its work to the UI thread, because it touches views or the map,
     * and the event may have been posted from another thread.
     */
    public void onEvent(final AddMarkerEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event.getLocation() != null) {
                    MapFragment.this.showMarker(event.getLocation().Latitude, event.getLocation().Longitude);
                }
            }
        });
    }

    public void onEvent(final GoToCurrentLocationEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                goToCurrentLocation();
            }
        });
    }

    public void onEvent(final ShowMapUIEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showGoogleMapComponents(event.show());
            }
        });
    }

    /**
     * Shows or hides the order button and the address field, and enables or disables the field,
     * all from one flag.
     */
    public void onEvent(final ShowUIEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showOrderButtonView(event.show());
                showAddressView(event.show());
                mLocationAutoCompleteTextView.setEnabled(event.show());
            }
        });
    }

    public void onEvent(final RemoveMarkerEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeMarker();
            }
        });
    }

    /**
     * ACTION_DOWN on a button turns the pin animation off and ACTION_UP turns it back on, so
     * touching the button does not bounce the pin.
     */
    private void setTogglingOfUIComponentsWhenTouchOnButtons(MotionEvent event) {
        switch (event.getAction())  {
            case MotionEvent.ACTION_DOWN:
                animateOrderButton = false;
                break;
            case MotionEvent.ACTION_UP:
                animateOrderButton = true;
                break;
		    default:
                break;
        }
    }

    private void setButtonSizeSmall(Button buttonSizeSmall) {
        buttonSizeSmall.setBackgroundResource(R.drawable.ic_btn_filter_default);
        Animation shrinkOut = AnimationUtils.loadAnimation(getActivity(), R.anim.shrink_out);
        buttonSizeSmall.startAnimation(shrinkOut);
    }

    private void setButtonSizeBig(Button buttonSizeBig) {
        buttonSizeBig.setBackgroundResource(R.drawable.ic_btn_filter_pressed);
        Animation growIn = AnimationUtils.loadAnimation(getActivity(), R.anim.grow_in);
        buttonSizeBig.startAnimation(growIn);
    }

    /**
     * Forward-geocodes typed text. It first clears the error and enables the button. No result
     * sets the not-found error and disables ordering. A result is used only while the fragment is
     * still added: the camera pans there at the current zoom, and the model is stored with
     * EnteredAddress replaced by the user's own text.
     */
    private void findAddress(final String address) {
        mLocationAutoCompleteTextView.setError(null);
        mButtonOrder.setEnabled(true);
        mGMapV2Geocode.getJSONObject(address, new com.galnoren.library.listeners.Listener.ISuccess<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                Address model = MapFragment.this.mGMapV2Geocode.getAddress(json);
                if (model == null) {
                    mLocationAutoCompleteTextView.setError(getString(R.string.error_address_not_found));
                    mButtonOrder.setEnabled(false);
                } else {
                    if (isAdded()) {
                        if (map != null) {
                            LatLng latlng = new LatLng(model.Latitude, model.Longitude);
                            map.animateCamera(CameraUpdateFactory.newLatLng(latlng));
                        }
                        mDepartureAddress = model;
                        mDepartureAddress.EnteredAddress = address;
                    }
                }
            }
        });
    }

    /**
     * Reverse-geocodes a position and puts the found address into the field, with the same error
     * handling as the text version.
     */
    private void findAddress(Location location) {
        mLocationAutoCompleteTextView.setError(null);
        mButtonOrder.setEnabled(true);
        mGMapV2Geocode.getJSONObject(location, new com.galnoren.library.listeners.Listener.ISuccess<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                Address model = MapFragment.this.mGMapV2Geocode.getAddress(json);
                if (model == null) {
                    mLocationAutoCompleteTextView.setError(getString(R.string.error_address_not_found));
                    mButtonOrder.setEnabled(false);
                } else {
                    if (isAdded()) {
                        // setText must come before the assignment below. The text watcher nulls
                        // mDepartureAddress during setText, and if the order were reversed it
                        // would wipe the new model.
                        mLocationAutoCompleteTextView.setText(model.EnteredAddress);
                        mDepartureAddress = model;
                    }
                }
            }
        });
    }

    /**
     * Checks in this order: empty text gives the required-field error, and text without a geocoded
     * address gives the not-found error. Both disable the button. Passenger coordinates are set
     * only when a fix exists. The UI is then locked: the button is hidden, gestures are off, the
     * camera stops following location, pin animation and the field are disabled, and the request
     * goes to the activity.
     */
    private void requestRide() {
        String pickUp = mLocationAutoCompleteTextView.getText().toString();
        if (TextUtils.isEmpty(pickUp)) {
            mLocationAutoCompleteTextView.setError(getString(R.string.error_field_required));
            mButtonOrder.setEnabled(false);
        } else if (mDepartureAddress == null) {
            mLocationAutoCompleteTextView.setError(getString(R.string.error_address_not_found));
            mButtonOrder.setEnabled(false);
        } else {
            Request request = new Request();
            request.DepartureAddress = mDepartureAddress;
            if (currentLocation != null) {
                request.PassengerLatitude = currentLocation.getLatitude();
                request.PassengerLongitude = currentLocation.getLongitude();
            }
            request.IsLux = mCarVip;
            request.IsGreen = mCarEco;
            Util.tempDisableButton(mButtonOrder);
            showOrderButtonView(false);
            showGoogleMapComponents(false);
            isCameraChanged = true;
            animateOrderButton = false;
            mLocationAutoCompleteTextView.setEnabled(false);
            mCallback.onRequestRide(request);
        }
    }

    /**
     * Zoom saved in the session by onCameraChange, or 16 when none has been stored yet.
     */
    private float getZoomLevel() {
        return SessionSingleton.getInstance(getActivity()).getFloatFromSession("map_zoom_level", 16.0f);
    }

    /**
     * Moves focus to the map wrapper so the address field loses focus, which lets onCameraChange
     * reverse-geocode again, and hides the soft keyboard.
     */
    private void removeFocusEditText() {
        mMapView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mLocationAutoCompleteTextView.getWindowToken(), 0);
    }

    /**
     * Hides the centre pin and its shadow so the marker takes their place. The marker uses a
     * reversed icon turned 180 degrees. isCameraChanged is set so own-location updates do not pull
     * the camera away from the marker.
     */
    private void showMarker(double latitude, double longitude) {
        if (map != null) {
            mButtonPoint.setVisibility(View.INVISIBLE);
            mShadowCircle.setVisibility(View.INVISIBLE);

            LatLng latLng = new LatLng(latitude, longitude);
            locationMarker = map.addMarker(new MarkerOptions()
                    .position(latLng)
                    .rotation(180)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_point_map_reversed)));

            isCameraChanged = true;
            map.animateCamera(CameraUpdateFactory.newLatLng(latLng));
        }
    }

    /**
     * Brings back the centre pin and shadow. The null check covers a call made before any marker
     * was added.
     */
    private void removeMarker() {
        mButtonPoint.setVisibility(View.VISIBLE);
        mShadowCircle.setVisibility(View.VISIBLE);
        if (locationMarker != null)
            locationMarker.remove();
    }

    private final View.OnTouchListener orderOnTouchListener = new View.OnTouchListener() {
        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public boolean onTouch(View v, MotionEvent event) {
            setTogglingOfUIComponentsWhenTouchOnButtons(event);
            return false;
        }
    };

    private final View.OnTouchListener ecoOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            setTogglingOfUIComponentsWhenTouchOnButtons(event);
            return false;
        }
    };

    private final View.OnTouchListener comfyOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            setTogglingOfUIComponentsWhenTouchOnButtons(event);
            return false;
        }
    };

    private final View.OnTouchListener vipOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            setTogglingOfUIComponentsWhenTouchOnButtons(event);
            return false;
        }
    };

    private final View.OnClickListener CarVipListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    private final View.OnClickListener CarComfyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    private final View.OnClickListener CarEcoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Fills the field's suggestions only when the client is connected and a last location exists.
     * Suggestions are limited to addresses and biased to Util.getBounds around that location with
     * 3000.0. If either condition fails, the field keeps no adapter.
     */
    private void initAutoComplete() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LatLng latLng = null;
            Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (location != null) {
                latLng = new LatLng(location.getLatitude(), location.getLongitude());
            }
            if (latLng != null) {
                LatLngBounds bounds = Util.getBounds(latLng, 3000.0);
                AutocompleteFilter filter = new AutocompleteFilter.Builder().setTypeFilter(AutocompleteFilter.TYPE_FILTER_ADDRESS).build();
                PlaceAutocompleteAdapter adapter = new PlaceAutocompleteAdapter(getActivity(), mGoogleApiClient, bounds, filter);
                mLocationAutoCompleteTextView.setAdapter(adapter);
            }
        }
    }

    /**
     * Must be called before onActivityCreated for address suggestions to be set up.
     */
    public void setApiClient(GoogleApiClient apiClient) {
        mGoogleApiClient = apiClient;
    }

    /**
     * Centres on the map's own location at a fixed zoom of 16, not the saved one. It sets
     * isCameraChanged back to false so later fixes are followed again. It reverse-geocodes the
     * position directly instead of waiting for a camera change, and hides the keyboard.
     */
    private void goToCurrentLocation() {
        if (map != null && map.getMyLocation() != null) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                    new LatLng(map.getMyLocation().getLatitude(), map.getMyLocation().getLongitude()),
                    16.0f);
            map.animateCamera(cameraUpdate);
            isCameraChanged = false;
            Location location = new Location("");
            location.setLatitude(map.getMyLocation().getLatitude());
            location.setLongitude(map.getMyLocation().getLongitude());
            findAddress(location);
            removeFocusEditText();
        }
    }

    /**
     * Turns off indoor maps, buildings, traffic, compass, rotate, tilt, toolbar and the built-in
     * location and zoom controls, and turns on the my-location layer. With a last known location,
     * it stores it, geocodes it and moves the camera there at once at the saved zoom. The camera
     * and location listeners are set after that, and then the ride check runs.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setIndoorEnabled(false);
        map.setBuildingsEnabled(false);
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.setTrafficEnabled(false);
        map.setMyLocationEnabled(true);

        UiSettings settings = map.getUiSettings();
        settings.setCompassEnabled(false);
        settings.setRotateGesturesEnabled(false);
        settings.setTiltGesturesEnabled(false);
        settings.setMyLocationButtonEnabled(false);
        settings.setZoomControlsEnabled(false);
        settings.setMapToolbarEnabled(false);

        Location location = Util.getLastKnownLocation(getActivity());
        if (location != null) {
            currentLocation = location;
            findAddress(location);
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, getZoomLevel()));
        }

        map.setOnMyLocationChangeListener(this);
        map.setOnCameraChangeListener(this);

        getCurrentRide();
    }

    /**
     * With no current ride, the order button fades in. With a ride, a ShowDriverFragment event is
     * posted instead. On error a toast is shown and the order button still appears, so the user
     * can order.
     */
    private void getCurrentRide() {
        ApiSingleton.getInstance(getActivity()).getCurrentRide(VOLLEY_TAG, new com.galnoren.library.listeners.Listener.ISuccess<Ride>() {
            @Override
            public void onSuccess(Ride response) {
                if (response == null) {
                    mButtonOrder.setVisibility(View.VISIBLE);
                    startFadeInAnimation(mButtonOrder, 2 * 1000);
                } else {
                    new ShowDriverFragment(response).post();
                }
            }
        }, new com.galnoren.library.listeners.Listener.IError<Object>() {
            @Override
            public void onError(Object response) {
                Toast.makeText(getActivity(), R.string.error_get_ride, Toast.LENGTH_LONG).show();
                mButtonOrder.setVisibility(View.VISIBLE);
                startFadeInAnimation(mButtonOrder, 2 * 1000);
            }
        });
    }

    /**
     * Saves the zoom on every change so getZoomLevel restores it. The target is reverse-geocoded
     * only when the field is not focused, so typing is not overwritten, and only when
     * searchForAddress is true.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        SessionSingleton.getInstance(getActivity()).addToSession("map_zoom_level", cameraPosition.zoom);
        if (!mLocationAutoCompleteTextView.hasFocus()) {
            Location location = new Location("");
            location.setLatitude(cameraPosition.target.latitude);
            location.setLongitude(cameraPosition.target.longitude);
            if (searchForAddress)
                findAddress(location);
        }
    }

    /**
     * While the camera has not been moved, the map follows the fix. The first fix, when
     * currentLocation is still null, also applies the saved zoom. Later fixes only pan and keep
     * the user's zoom. The fix is stored in every case, for use in requests.
     */
    @Override
    public void onMyLocationChange(Location location) {
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        if (!isCameraChanged && currentLocation == null) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, getZoomLevel()));
        } else if (!isCameraChanged) {
            map.animateCamera(CameraUpdateFactory.newLatLng(latLng));
        }

        currentLocation = location;
    }
}
