/*
 * Keeps a SignalR connection to the "RideHub" hub open for the passenger app and turns hub events
 * into app callbacks. The connection is built once in onCreate and opened with fresh auth headers.
 * A repeating timer watches it and reopens it when it is disconnected and the internet is
 * available, and onDestroy cancels the timer and stops the connection. Most ride events go to the
 * Listener.ServiceCallback that a client bound through ServiceBinder sets with setListener, while
 * RideCreated is sent as a local broadcast instead. Events that need the callback throw if none
 * has been set yet.
 */
package com.galnoren;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.galnoren.library.helpers.Util;
import com.galnoren.library.models.EndRideResponse;
import com.galnoren.library.models.Token;
import com.galnoren.library.singletons.AuthSingleton;
import com.galnoren.listeners.Listener;
import com.galnoren.models.Ride;

import microsoft.aspnet.signalr.client.ConnectionState;
import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.Platform;
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler1;
import microsoft.aspnet.signalr.client.transport.ClientTransport;
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport;

public class PassengerService extends Service {

    private final IBinder mBinder = new ServiceBinder();
    private HubConnection mHubConnection;
    private Listener.ServiceCallback mCallback;
    /**
     * Discards every log message from the SignalR client and transport.
     */
    private final Logger mLogger = new Logger() {
        @Override public void log(String message, LogLevel logLevel) {}
    };

    // Every 4 seconds, reopens the hub connection if it dropped while the internet is available.
    private final CountDownTimer mHubStatusTimer = new CountDownTimer(4000, 4000) {
        @Override public void onTick(long millisUntilFinished) {}

        @Override
        public void onFinish() {
            // Both branches keep the check going: reopening restarts the timer inside
            // safeOpenHubConnection, and otherwise start() rearms it, so it runs until
            // safeCloseHubConnection cancels it.
            if (Util.isInternetAvailable(PassengerService.this) && mHubConnection.getState() == ConnectionState.Disconnected) {
                safeOpenHubConnection();
            } else {
                start();
            }
        }
    };

    public class ServiceBinder extends Binder {
        /**
         * Package-private, so only classes in com.galnoren that bind can reach the instance and
         * call setListener.
         */
        PassengerService getService() {return PassengerService.this;}
    }

    @Override
    public void onCreate() {
        mHubConnection = getHubConnection();
        safeOpenHubConnection();
    }

    @Override
    public void onDestroy() {
        safeCloseHubConnection();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private HubConnection getHubConnection() {
        Platform.loadPlatformComponent(new AndroidPlatformComponent());
        String baseUri = Util.getMetaData(this, "com.galnoren.BASE_URI");
        // A missing or empty BASE_URI meta-data entry makes service creation fail, since onCreate
        // calls this method.
        if (TextUtils.isEmpty(baseUri)) {
            throw new IllegalArgumentException("Could not find metadata for com.galnoren.BASE_URI");
        }

        final HubConnection hubConnection = new HubConnection(baseUri, null, true, mLogger);
        hubConnection.setGson(Util.getGson());

        hubConnection.error(new ErrorCallback() {
            @Override public void onError(Throwable error) {}
        });

        hubConnection.connected(new Runnable() {
            @Override public void run() {}
        });

        hubConnection.closed(new Runnable() {
            @Override public void run() {}
        });

        hubConnection.connectionSlow(new Runnable() {
            @Override public void run() {
                // A slow connection is dropped on purpose, so the status timer's next check can
                // find it disconnected and reopen it.
                mHubConnection.stop();
            }
        });

        final HubProxy hubProxy = hubConnection.createHubProxy("RideHub");

        hubProxy.on("Message", new SubscriptionHandler1<String>() {
            @Override public void run(String message) {
                Log.i("GALNOREN", message);
            }
        }, String.class);

        // Sent as a local broadcast rather than through mCallback, so this event needs no listener
        // to be set.
        hubProxy.on("RideCreated", new SubscriptionHandler1<String>() {
            @Override public void run(String rideId) {
                Intent intent = new Intent("com.galnoren.intent.RIDE_CREATED");
                intent.putExtra("rideId", rideId);
                LocalBroadcastManager.getInstance(PassengerService.this).sendBroadcast(intent);
            }
        }, String.class);

        hubProxy.on("RideAccepted", new SubscriptionHandler1<Ride>() {
            @Override public void run(Ride ride) {
                // Each callback-based handler throws NullPointerException if its event arrives
                // before setListener; the check runs for each event, not at subscription time.
                if (mCallback == null) throw new NullPointerException("Calling client must set Listener.ServiceCallback through setListener() first");
                mCallback.onShowRide(ride);
            }
        }, Ride.class);

        hubProxy.on("DriverCanceledRide", new SubscriptionHandler1<String>() {
            @Override
            public void run(String rideId) {
                if (mCallback == null) throw new NullPointerException("Calling client must set Listener.ServiceCallback through setListener() first");
                mCallback.onRideCanceled();
            }
        }, String.class);

        hubProxy.on("LookingForOther", new SubscriptionHandler1<String>() {
            @Override public void run(String rideId) {
                if (mCallback == null) throw new NullPointerException("Calling client must set Listener.ServiceCallback through setListener() first");
                mCallback.onLookForOtherDriver(rideId);
            }
        }, String.class);

        hubProxy.on("DriverEndedRideResponse", new SubscriptionHandler1<EndRideResponse>() {
            @Override public void run(EndRideResponse model) {
                if (mCallback == null) throw new NullPointerException("Calling client must set Listener.ServiceCallback through setListener() first");
                // Only the ride id and the ShowRating flag of the response reach the callback.
                mCallback.onEndRideByDriver(model.RideId, model.ShowRating);
            }
        }, EndRideResponse.class);

        // Events with no payload use the zero-argument SubscriptionHandler and pass no type.
        hubProxy.on("NoDriverFound", new SubscriptionHandler() {
            @Override
            public void run() {
                if (mCallback == null) throw new NullPointerException("Calling client must set Listener.ServiceCallback through setListener() first");
                mCallback.onNoDriverFound();
            }
        });

        hubProxy.on("ChanceOnNoDriverFound", new SubscriptionHandler1<String>() {
            @Override
            public void run(String message) {
                if (mCallback == null) throw new NullPointerException("Calling client must set Listener.ServiceCallback through setListener() first");
                mCallback.onChanceOnNoDriverFound(message);
            }
        }, String.class);

        hubProxy.on("NoResponseFromDriver", new SubscriptionHandler() {
            @Override
            public void run() {
                if (mCallback == null) throw new NullPointerException("Calling client must set Listener.ServiceCallback through setListener() first");
                mCallback.onNoResponseFromDriver();
            }
        });

        hubProxy.on("DriverDeclinedRide", new SubscriptionHandler() {
            @Override public void run() {
                if (mCallback == null) throw new NullPointerException("Calling client must set Listener.ServiceCallback through setListener() first");
                mCallback.onDriverDeclinedRide();
            }
        });

        return hubConnection;
    }

    private void setConnectionHeaders(HubConnection hubConnection) {
        // Headers are set on every open, so each reconnect from the timer reads the current token
        // from AuthSingleton.
        Token token = AuthSingleton.getInstance(this).getToken();
        hubConnection.addHeader("Authorization", "Bearer "+ token.AccessToken);
        hubConnection.addHeader("User-Agent", Platform.getUserAgent());
        // If the package lookup fails, the App-Version header is left out and the stack trace is
        // printed; the connection still opens.
        try { hubConnection.addHeader("App-Version", getPackageManager().getPackageInfo(getPackageName(), 0).versionName); }
        catch (PackageManager.NameNotFoundException e) { e.printStackTrace(); }
    }

    private void safeOpenHubConnection() {
        setConnectionHeaders(mHubConnection);
        mHubConnection.start(getClientTransport());
        mHubStatusTimer.start();
    }

    private void safeCloseHubConnection() {
        // The timer is cancelled before the stop so its onFinish cannot reopen the connection
        // after the service is destroyed.
        mHubStatusTimer.cancel();
        mHubConnection.stop();
    }

    /**
     * Each call returns a new server-sent events transport sharing the silent logger, so every
     * start gets its own.
     */
    private ClientTransport getClientTransport() {
        return new ServerSentEventsTransport(mLogger);
    }

    /**
     * Replaces any earlier callback; every hub event except RideCreated and Message depends on it.
     */
    public void setListener(Listener.ServiceCallback callback) {
        mCallback = callback;
    }
}
