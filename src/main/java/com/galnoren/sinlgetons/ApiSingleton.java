/*
 * Wraps the server's account, passenger and ride endpoints in one process-wide object that turns
 * each call into a Volley request on the queue from VolleyQueueSingleton. Each request method
 * serializes its argument with the shared Gson (or sends a null body), builds either an
 * AuthRequest with a relative path or a GsonRequest with a full URL from the BASE_URI meta-data
 * value, attaches a lambda that forwards the parsed response and one that runs
 * Util.handleException, then enqueues it. Callers first obtain the instance through getInstance.
 * Results arrive later through the listeners, never as return values. The tag each call takes lets
 * cancelAllRequests drop those requests.
 */
package com.galnoren.sinlgetons;

import android.content.Context;

import com.galnoren.library.helpers.Util;
import com.galnoren.library.listeners.Listener;
import com.galnoren.library.models.Location;
import com.galnoren.library.requests.AuthRequest;
import com.galnoren.library.requests.GsonRequest;
import com.galnoren.library.singletons.VolleyQueueSingleton;
import com.galnoren.models.CancelRide;
import com.galnoren.models.EndRide;
import com.galnoren.models.FavoriteDriver;
import com.galnoren.models.History;
import com.galnoren.models.NewPhone;
import com.galnoren.models.Passenger;
import com.galnoren.models.Password;
import com.galnoren.models.PhoneVerification;
import com.galnoren.models.RateRide;
import com.galnoren.models.Register;
import com.galnoren.models.Request;
import com.galnoren.models.Ride;
import com.galnoren.models.RideDetails;
import com.galnoren.models.RideRating;
import com.galnoren.models.RideRequestResponse;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Holds no per-call state besides the fields below, so once the instance exists the request
 * methods can be called in any order.
 */
public final class ApiSingleton {

    /**
     * Created lazily by getInstance and never reset, so the first caller's context decides the
     * context for the life of the process.
     */
    private static ApiSingleton mInstance;
    /**
     * Static although it is assigned in the constructor. It is written only once, when the single
     * instance is built, and holds the application context rather than an activity, because
     * getInstance converts the context first.
     */
    private static Context mAppContext;
    private final Gson mGson;

    /**
     * Lock object guarding creation of mInstance, taken in addition to the class monitor held by
     * the synchronized method.
     */
    private static final Object mLock = new Object();

    /**
     * Private, so instances only come from getInstance. The Gson comes from Util.getGson, so body
     * formatting follows whatever settings that helper applies.
     */
    private ApiSingleton(Context context) {
        mGson = Util.getGson();
        mAppContext = context;
    }

    /**
     * Returns the one shared instance, creating it on first use. Both the synchronized modifier
     * and the inner block serialize callers, so two threads cannot build two instances. The
     * context argument matters only on the first call, where it must be non-null because
     * getApplicationContext is invoked on it. Later calls never touch it.
     */
    public static synchronized ApiSingleton getInstance(Context context) {
        synchronized (mLock) {
            if (mInstance == null) {
                // Storing the application context rather than the caller's keeps an activity
                // passed here from being held for the life of the process.
                mInstance = new ApiSingleton(context.getApplicationContext());
            }
            return mInstance;
        }
    }

    /**
     * Sends the new email as a PUT to ChangeEmail. The reply is parsed as a plain Object and
     * passed through unchanged. On any Volley error the listener gets null, so the caller learns
     * only that the change failed, not why. Either listener may be null.
     */
    public void updateEmail(String tag, String email, final Listener.ISuccess<Object> successListener, final Listener.IError<Object> errorListener) {

        // AuthRequest gets a path without a host and the application context, unlike the
        // GsonRequest methods further down, which prepend the BASE_URI value themselves.
        AuthRequest<Object> request = new AuthRequest<>(mAppContext, tag, Method.PUT, "/Api/Account/ChangeEmail",
                Object.class, mGson.toJsonTree(email), response -> {
            if (successListener != null) {
                successListener.onSuccess(response);
            }
        }, error -> {
            //handle exception
            Util.handleException(error);

            if (errorListener != null) {
                errorListener.onError(null);
            }
        });
        VolleyQueueSingleton.getInstance(mAppContext).addToRequestQueue(request);
    }

    /**
     * Same flow as updateEmail, but the body is the whole Password object serialized by Gson, so
     * its field names become the JSON keys.
     */
    public void updatePassword(String tag, Password passwords, final Listener.ISuccess<Object> successListener, final Listener.IError<Object> errorListener) {

        AuthRequest<Object> request = new AuthRequest<>(mAppContext, tag, Method.PUT, "/Api/Account/ChangePassword",
                Object.class, mGson.toJsonTree(passwords), response -> {
            if (successListener != null) {
                successListener.onSuccess(response);
            }
        }, error -> {
            //handle exception
            Util.handleException(error);

            if (errorListener != null) {
                errorListener.onError(null);
            }
        });
        VolleyQueueSingleton.getInstance(mAppContext).addToRequestQueue(request);
    }

    /**
     * Calls the same IsEmailAvailable path as isEmailAvailable, but through AuthRequest with a
     * relative path instead of a GsonRequest with a full URL. The reply is parsed as a Boolean. On
     * failure the error listener receives null, the same as for every other failure.
     */
    public void isEmailAvailableAuth(String tag, String email, final Listener.ISuccess<Boolean> successListener, final Listener.IError<Object> errorListener) {

        // Without the method that updateEmail passes, AuthRequest sends a POST.
        AuthRequest<Boolean> request = new AuthRequest<>(mAppContext, tag, "/Api/Account/IsEmailAvailable",
                Boolean.class, mGson.toJsonTree(email), response -> {
            if (successListener != null) {
                successListener.onSuccess(response);
            }
        }, error -> {
            //handle exception
            Util.handleException(error);

            if (errorListener != null) {
                errorListener.onError(null);
            }
        });
        VolleyQueueSingleton.getInstance(mAppContext).addToRequestQueue(request);
    }

    /**
     * Sends the password as a JSON string body and delivers the server's Boolean reply. Both
     * listeners are optional.
     */
    public void isValidPassword(String tag, String password, final Listener.ISuccess<Boolean> successListener, final Listener.IError<Object> errorListener) {

        AuthRequest<Boolean> request = new AuthRequest<>(mAppContext, tag, "/Api/Account/IsValidPassword",
                Boolean.class, mGson.toJsonTree(password), response -> {
            if (successListener != null) {
                successListener.onSuccess(response);
            }
        }, error -> {
            //handle exception
            Util.handleException(error);

            if (errorListener != null) {
                errorListener.onError(null);
            }
        });
        VolleyQueueSingleton.getInstance(mAppContext).addToRequestQueue(request);
    }

    /**
     * Posts the RideRating as the body. The response content is not interpreted and is passed on
     * as an Object.
     */
    public void rateRide(String tag, RideRating rideRating, final Listener.ISuccess<Object> successListener, final Listener.IError<Object> errorListener) {

        AuthRequest<Object> request = new AuthRequest<>(mAppContext, tag, "/Api/Passenger/RateRide", Object.class,
                mGson.toJsonTree(rideRating), response -> {
            if (successListener != null) {
                successListener.onSuccess(response);
            }
        }, error -> {
            //handle exception
            Util.handleException(error);

            if (errorListener != null) {
                errorListener.onError(null);
            }
        });
        VolleyQueueSingleton.getInstance(mAppContext).addToRequestQueue(request);
    }

    /**
     * Fetches the current ride with a null body. Unlike the methods above, the success lambda
     * calls successListener without a null check, so a non-null successListener is required here.
     * The error listener stays optional.
     */
    public void getCurrentRide(String tag, final Listener.ISuccess<Ride> successListener, final Listener.IError<Object> errorListener) {

        AuthRequest<Ride> request = new AuthRequest<>(mAppContext, tag, "/Api/Passenger/GetCurrentRide", Ride.class,
                null, response -> successListener.onSuccess(response), error -> {
            //handle exception
            Util.handleException(error);

            if (errorListener != null) {
                errorListener.onError(null);
            }
        });
        VolleyQueueSingleton.getInstance(mAppContext).addToRequestQueue(request);
    }

    /**
     * Sends the ride id as a JSON string body and parses the reply as RateRide. successListener is
     * called unconditionally, so it must not be null.
     */
    public void getRideToRate(String tag, String rideId, final Listener.ISuccess<RateRide> successListener, final Listener.IError<Object> errorListener) {

        AuthRequest<RateRide> request = new AuthRequest<>(mAppContext, tag, "/Api/Passenger/GetRideToRate",
                RateRide.class, mGson.toJsonTree(rideId), response -> successListener.onSuccess(response), error -> {
            //handle exception
            Util.handleException(error);

            if (errorListener != null) {
                errorListener.onError(null);
            }
        });
        VolleyQueueSingleton.getInstance(mAppContext).addToRequestQueue(request);
    }

    /**
     * Requests one page of past rides. The paging values go in the query string, and the body is
     * null.
     */
    public void getRideHistory(String tag, int skip, int top, String orderBy, final Listener.ISuccess<History[]> successListener, final Listener.IError<Object> errorListener) {

        // Builds an OData-style query. For example, skip 20, top 10 and orderBy "Date" give
        // /Api/Passenger/GetRideHistory?$skip=20&$top=10&$orderby=Date. orderBy is inserted as
        // given.
        String url = String.format("/Api/Passenger/GetRideHistory?$skip=%d&$top=%d&$orderby=%s", skip, top, orderBy);
        AuthRequest<History[]> request = new AuthRequest<>(mAppContext, tag, url,
                History[].class, null, response -> successListener.onSuccess(response), error -> {
            //handle exception
            Util.handleException(error);

            if (errorListener != null) {
                errorListener.onError(null);
            }
        });
        VolleyQueueSingleton.getInstance(mAppContext).addToRequestQueue(request);
    }

    /**
     * Same shape as getRideToRate: the ride id goes as a JSON string body, RideDetails is parsed
     * from the reply, and a non-null successListener is required.
     */
    public void getRideDetails(String tag, String rideId, final Listener.ISuccess<RideDetails> successListener, final Listener.IError<Object> errorListener) {

        AuthRequest<RideDetails> request = new AuthRequest<>(mAppContext, tag, "/Api/Passenger/GetRideDetails",
                RideDetails.class, mGson.toJsonTree(rideId), response -> successListener.onSuccess(response), error -> {
            //handle exception
            Util.handleException(error);

            if (errorListener != null) {
                errorListener.onError(null);
            }
        });
        VolleyQueueSingleton.getInstance(mAppContext).addToRequestQueue(request);
    }

    /**
     * Fetches the last driver location for the given ride id, parsed into the library Location
     * model. successListener is called without a null check.
     */
    public void getDriverLocation(String tag, String rideId, final Listener.ISuccess<Location> successListener, final Listener.IError<Object> errorListener) {

        AuthRequest<Location> request = new AuthRequest<>(mAppContext, tag, "/Api/Passenger/GetLastDriverLocation",
                Location.class, mGson.toJsonTree(rideId), response -> successListener.onSuccess(response), error -> {
            //handle exception
            Util.handleException(error);

            if (errorListener != null) {
                errorListener.onError(null);
            }
        });
        VolleyQueueSingleton.getInstance(mAppContext).addToRequestQueue(request);
    }

    /**
     * The only method here that tells the caller why a request failed: its error listener is typed
     * Integer and receives the HTTP status code when one exists.
     */
    public void getPassenger(String tag, final Listener.ISuccess<Passenger> successListener, final Listener.IError<Integer> errorListener) {

        AuthRequest<Passenger> request = new AuthRequest<>(mAppContext, tag, "/Api/Passenger/GetPassenger",
                Passenger.class, null, response -> successListener.onSuccess(response), error -> {
            //handle exception
            Util.handleException(error);

            if (errorListener != null) {
                // Volley leaves networkResponse null when no response arrived, for example on a
                // timeout, and the listener then gets null instead of a code. So a 404 reply
                // reaches the caller as 404, and a dropped connection as null.
                if (error.networkResponse != null) {
                    errorListener.onError(error.networkResponse.statusCode);
                } else {
                    errorListener.onError(null);
                }
            }
        });
        VolleyQueueSingleton.getInstance(mAppContext).addToRequestQueue(request);
    }

    /**
     * PUTs the whole Passenger object, the same type that getPassenger parses, to UpdatePassenger.
     * Failures report only null.
     */
    public void updatePassenger(String tag, Passenger passenger, final Listener.ISuccess<Object> successListener, final Listener.IError<Object> errorListener) {

        AuthRequest<Object> request = new AuthRequest<>(mAppContext, tag, Method.PUT, "/Api/Account/UpdatePassenger",
                Object.class, mGson.toJsonTree(passenger), response -> {
            if (successListener != null) {
                successListener.onSuccess(response);
            }
        }, error -> {
            //handle exception
            Util.handleException(error);

            if (errorListener != null) {
                errorListener.onError(null);
            }
        });
        VolleyQueueSingleton.getInstance(mAppContext).addToRequestQueue(request);
    }

    /**
     * GsonRequest is given no context, so the full URL is assembled here: the value
     * Util.getMetaData returns for com.galnoren.BASE_URI, followed by the path. The Boolean reply
     * and the null-only error report match isEmailAvailableAuth.
     */
    public void isEmailAvailable(String tag, String email, final Listener.ISuccess<Boolean> successListener, final Listener.IError<Object> errorListener) {
        GsonRequest<Boolean> request = new GsonRequest<>(tag, Util.getMetaData(mAppContext, "com.galnoren.BASE_URI") + "/Api/Account/IsEmailAvailable",
                Boolean.class, mGson.toJsonTree(email),
                response -> {
                    if (successListener != null) {
                        successListener.onSuccess(response);
                    }
                }, error -> {
            //handle exception
            Util.handleException(error);

            if (errorListener != null) {
                errorListener.onError(null);
            }
        });
        VolleyQueueSingleton.getInstance(mAppContext).addToRequestQueue(request);
    }

    /**
     * Posts the Register model and passes the reply, parsed as a String and named userId, straight
     * to successListener. The anonymous Response.Listener behaves the same as the lambdas
     * elsewhere.
     */
    public void register(String tag, Register model, final Listener.ISuccess<String> successListener, final Listener.IError<Object> errorListener) {
        GsonRequest<String> request = new GsonRequest<>(tag, Util.getMetaData(mAppContext, "com.galnoren.BASE_URI") + "/Api/Account/RegisterPassenger",
                String.class, mGson.toJsonTree(model),new Response.Listener<String>() {

            @Override
            public void onResponse(String userId) {
                if (successListener != null) {
                    successListener.onSuccess(userId);
                }
            }
        }, error -> {
            //handle exception
            Util.handleException(error);

            if (errorListener != null) {
                errorListener.onError(null);
            }
        });
        VolleyQueueSingleton.getInstance(mAppContext).addToRequestQueue(request);
    }

    /**
     * Asks SendChangePasswordToken to act on the email. Error handling differs from the earlier
     * methods: errorListener, typed JsonObject, is passed to the two-argument Util.handleException
     * instead of being called here. Whether it fires, and with what content, is decided by that
     * overload.
     */
    public void requestPasswordReset(String tag, String email, final Listener.ISuccess<Object> successListener, final Listener.IError<JsonObject> errorListener) {
        GsonRequest<Object> request = new GsonRequest<>(tag, Util.getMetaData(mAppContext, "com.galnoren.BASE_URI") + "/Api/Account/SendChangePasswordToken",
                Object.class, mGson.toJsonTree(email), response -> {
            if (successListener != null) {
                successListener.onSuccess(response);
            }
        }, error -> {
            //handle exception
            Util.handleException(error, errorListener);
        });
        VolleyQueueSingleton.getInstance(mAppContext).addToRequestQueue(request);
    }

    /**
     * Posts the PhoneVerification model to ConfirmPhone, with the same delegated error handling as
     * requestPasswordReset.
     */
    public void verifyPhoneNumber(String tag, PhoneVerification phoneVerification, final Listener.ISuccess<Object> successListener, final Listener.IError<JsonObject> errorListener) {
        GsonRequest<Object> request = new GsonRequest<>(tag, Util.getMetaData(mAppContext, "com.galnoren.BASE_URI") + "/Api/Account/ConfirmPhone",
                Object.class, mGson.toJsonTree(phoneVerification), response -> {
            if (successListener != null) {
                successListener.onSuccess(response);
            }
        }, error -> {
            //handle exception
            Util.handleException(error, errorListener);
        });
        VolleyQueueSingleton.getInstance(mAppContext).addToRequestQueue(request);
    }

    /**
     * Sends the user id as a JSON string body to SendVerificationCode. Each call enqueues a new
     * request, and errors go through Util.handleException together with the listener.
     */
    public void resendVerificationCode(String tag, String userId, final Listener.ISuccess<Object> successListener, final Listener.IError<JsonObject> errorListener) {
        GsonRequest<Object> request = new GsonRequest<>(tag, Util.getMetaData(mAppContext, "com.galnoren.BASE_URI") + "/Api/Account/SendVerificationCode",
                Object.class, mGson.toJsonTree(userId), response -> {
            if (successListener != null) {
                successListener.onSuccess(response);
            }
        }, error -> {
            //handle exception
            Util.handleException(error, errorListener);
        });
        VolleyQueueSingleton.getInstance(mAppContext).addToRequestQueue(request);
    }

    /**
     * Submits the NewPhone model, with error delivery delegated to Util.handleException like the
     * two methods above.
     */
    public void newPhoneNumber(String tag, NewPhone model, final Listener.ISuccess<Object> successListener, final Listener.IError<JsonObject> errorListener) {
        // Among the GsonRequest calls, only this one is a PUT.
        GsonRequest<Object> request = new GsonRequest<>(tag, Method.PUT, Util.getMetaData(mAppContext, "com.galnoren.BASE_URI") + "/Api/Account/NewPhone",
                Object.class, mGson.toJsonTree(model), response -> {
            if (successListener != null) {
                successListener.onSuccess(response);
            }
        }, error -> {
            //handle exception
            Util.handleException(error, errorListener);
        });
        VolleyQueueSingleton.getInstance(mAppContext).addToRequestQueue(request);
    }

    /**
     * Authenticated phone change: a PUT to ChangePhone with the number as a JSON string body, and
     * a null-only error report.
     */
    public void updatePhone(String tag, String phoneNumber, final Listener.ISuccess<Object> successListener, final Listener.IError<Object> errorListener) {

        AuthRequest<Object> request = new AuthRequest<>(mAppContext, tag, Method.PUT, "/Api/Account/ChangePhone",
                Object.class, mGson.toJsonTree(phoneNumber), response -> {
            if (successListener != null) {
                successListener.onSuccess(response);
            }
        }, error -> {
            //handle exception
            Util.handleException(error);

            if (errorListener != null) {
                errorListener.onError(null);
            }
        });
        VolleyQueueSingleton.getInstance(mAppContext).addToRequestQueue(request);
    }

    /**
     * Validates a phone number through a GsonRequest with the full URL. The listener receives the
     * server's Boolean, and any error yields onError(null) after Util.handleException.
     */
    public void isValidPhoneNumber(String tag, String phoneNumber, final Listener.ISuccess<Boolean> successListener, final Listener.IError<Object> errorListener) {
        GsonRequest<Boolean> request = new GsonRequest<>(tag, Util.getMetaData(mAppContext, "com.galnoren.BASE_URI") + "/Api/Account/IsValidNumber",
                Boolean.class, mGson.toJsonTree(phoneNumber),
                response -> {
                    if (successListener != null) {
                        successListener.onSuccess(response);
                    }
                }, error -> {
            //handle exception
            Util.handleException(error);

            if (errorListener != null) {
                errorListener.onError(null);
            }
        });
        VolleyQueueSingleton.getInstance(mAppContext).addToRequestQueue(request);
    }

    /**
     * The response type is Void, and the success lambda ignores whatever was parsed and calls
     * onSuccess(null), so success carries no data. successListener must be non-null, because it is
     * called without a check.
     */
    public void addDriverToFavorites(String tag, String driverId, final Listener.ISuccess<Void> successListener, final Listener.IError<Void> errorListener) {

        AuthRequest<Void> request = new AuthRequest<>(mAppContext, tag, "/Api/Passenger/AddDriverToFavorites",
                Void.class, mGson.toJsonTree(driverId), response -> successListener.onSuccess(null), error -> {
            //handle exception
            Util.handleException(error);

            if (errorListener != null) {
                errorListener.onError(null);
            }
        });
        VolleyQueueSingleton.getInstance(mAppContext).addToRequestQueue(request);
    }

    /**
     * Mirror of addDriverToFavorites for removal, with the same Void handling and the same
     * non-null successListener requirement.
     */
    public void removeDriverFromFavorites(String tag, String driverId, final Listener.ISuccess<Void> successListener, final Listener.IError<Void> errorListener) {

        AuthRequest<Void> request = new AuthRequest<>(mAppContext, tag, "/Api/Passenger/RemoveDriverFromFavorites",
                Void.class, mGson.toJsonTree(driverId), response -> successListener.onSuccess(null), error -> {
            //handle exception
            Util.handleException(error);

            if (errorListener != null) {
                errorListener.onError(null);
            }
        });
        VolleyQueueSingleton.getInstance(mAppContext).addToRequestQueue(request);
    }

    /* when maxDistance is true, only available drivers with a
     * distance of at most 5000 are returned
     */
    public void getFavoriteDrivers(String tag, Location location, int skip, int top, String orderBy, boolean maxDistance, final Listener.ISuccess<FavoriteDriver[]> successListener, final Listener.IError<Void> errorListener) {

        // Both branches share paging and ordering. maxDistance only appends the $filter clause.
        String url;
        if (maxDistance) {
            // Each %% in the format string prints one literal %, so %%20 becomes %20, the
            // URL-encoded space. With skip 0, top 10 and orderBy "Distance" the result is
            // /Api/Passenger/GetFavoriteDrivers?$skip=0&$top=10&$orderby=Distance&$filter=IsAvailable%20eq%20true%20and%20Distance%20le%205000,
            // which decodes to IsAvailable eq true and Distance le 5000.
            url = String.format("/Api/Passenger/GetFavoriteDrivers?$skip=%d&$top=%d&$orderby=%s&$filter=IsAvailable%%20eq%%20true%%20and%%20Distance%%20le%%205000", skip, top, orderBy);
        } else {
            url = String.format("/Api/Passenger/GetFavoriteDrivers?$skip=%d&$top=%d&$orderby=%s", skip, top, orderBy);
        }


        // The caller's Location is the request body, while paging sits in the URL. A null location
        // becomes a JSON null through toJsonTree. successListener is called without a null check.
        AuthRequest<FavoriteDriver[]> request = new AuthRequest<>(mAppContext, tag, url,
                FavoriteDriver[].class, mGson.toJsonTree(location), response -> successListener.onSuccess(response), error -> {
            //handle exception
            Util.handleException(error);

            if (errorListener != null) {
                errorListener.onError(null);
            }
        });
        VolleyQueueSingleton.getInstance(mAppContext).addToRequestQueue(request);
    }

    /**
     * Builds the same URL, body and callbacks as the other overload with maxDistance false.
     */
    public void getFavoriteDrivers(String tag, Location location, int skip, int top, String orderBy, final Listener.ISuccess<FavoriteDriver[]> successListener, final Listener.IError<Void> errorListener) {

        String url = String.format("/Api/Passenger/GetFavoriteDrivers?$skip=%d&$top=%d&$orderby=%s", skip, top, orderBy);

        AuthRequest<FavoriteDriver[]> request = new AuthRequest<>(mAppContext, tag, url,
                FavoriteDriver[].class, mGson.toJsonTree(location), response -> successListener.onSuccess(response), error -> {
            //handle exception
            Util.handleException(error);

            if (errorListener != null) {
                errorListener.onError(null);
            }
        });
        VolleyQueueSingleton.getInstance(mAppContext).addToRequestQueue(request);
    }

    /**
     * Passes the tag to VolleyQueueSingleton.cancelAllRequests. It matches the tag argument that
     * each request method attaches to its request, so requests that are cancelled together should
     * share one tag.
     */
    public void cancelAllRequests(String tag) {
        VolleyQueueSingleton.getInstance(mAppContext).cancelAllRequests(tag);
    }

    /**
     * Posts the Request model to RequestRide and delivers a RideRequestResponse. The parameter
     * named request is the ride model, so the Volley object is named authRequest here.
     */
    public void requestRide(String tag, Request request, final Listener.ISuccess<RideRequestResponse> successListener, final Listener.IError<Object> errorListener) {

        AuthRequest<RideRequestResponse> authRequest = new AuthRequest<>(mAppContext, tag, "/Api/Rides/RequestRide",
                RideRequestResponse.class, mGson.toJsonTree(request), response -> {
            if (successListener != null) {
                successListener.onSuccess(response);
            }
        }, error -> {
            //handle exception
            Util.handleException(error);

            if (errorListener != null) {
                errorListener.onError(null);
            }
        });
        VolleyQueueSingleton.getInstance(mAppContext).addToRequestQueue(authRequest);
    }

    /**
     * Identical to requestRide except for the RequestDriver path. Both send the same Request type
     * and expect the same RideRequestResponse.
     */
    public void requestDriver(String tag, Request request, final Listener.ISuccess<RideRequestResponse> successListener, final Listener.IError<Object> errorListener) {

        AuthRequest<RideRequestResponse> authRequest = new AuthRequest<>(mAppContext, tag, "/Api/Rides/RequestDriver",
                RideRequestResponse.class, mGson.toJsonTree(request), response -> {
            if (successListener != null) {
                successListener.onSuccess(response);
            }
        }, error -> {
            //handle exception
            Util.handleException(error);

            if (errorListener != null) {
                errorListener.onError(null);
            }
        });
        VolleyQueueSingleton.getInstance(mAppContext).addToRequestQueue(authRequest);
    }

    /**
     * Posts EndRide to EndRideByPassenger. The reply is passed through as an Object, and failures
     * reach the caller only as onError(null).
     */
    public void endRide(String tag, EndRide endRide, final Listener.ISuccess<Object> successListener, final Listener.IError<Object> errorListener) {

        AuthRequest<Object> authRequest = new AuthRequest<>(mAppContext, tag, "/Api/Rides/EndRideByPassenger",
                Object.class, mGson.toJsonTree(endRide), response -> {
            if (successListener != null) {
                successListener.onSuccess(response);
            }
        }, error -> {
            //handle exception
            Util.handleException(error);

            if (errorListener != null) {
                errorListener.onError(null);
            }
        });
        VolleyQueueSingleton.getInstance(mAppContext).addToRequestQueue(authRequest);
    }

    /**
     * Posts CancelRide, with the same Object reply and null-only error report as endRide. Both
     * listeners may be null.
     */
    public void cancelRide(String tag, CancelRide cancelRide, final Listener.ISuccess<Object> successListener, final Listener.IError<Object> errorListener) {

        AuthRequest<Object> authRequest = new AuthRequest<>(mAppContext, tag, "/Api/Rides/CancelRide",
                Object.class, mGson.toJsonTree(cancelRide), response -> {
            if (successListener != null) {
                successListener.onSuccess(response);
            }
        }, error -> {
            //handle exception
            Util.handleException(error);

            if (errorListener != null) {
                errorListener.onError(null);
            }
        });
        VolleyQueueSingleton.getInstance(mAppContext).addToRequestQueue(authRequest);
    }

}
