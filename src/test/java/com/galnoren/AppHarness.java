package com.galnoren;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.galnoren.library.helpers.EUserType;
import com.galnoren.library.models.Token;
import com.galnoren.library.singletons.AuthSingleton;
import com.galnoren.library.singletons.VolleyQueueSingleton;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs the app in Robolectric against the stand-in server: one server for the run, reset with the
 * app's singletons before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    /**
     * Static: one server serves every test of the run. It starts on the first setup and is reset
     * before each test.
     */
    protected static StubServer server;
    protected Application app;
    protected ServiceController<PassengerService> service;
    protected ActivityController<MainActivity> main;

    @Before
    public void setUpApp() throws Exception {
        if (server == null) {
            server = new StubServer();
            server.start(StubServer.PORT);
        }
        server.reset();
        // The old queue is stopped before its singleton is dropped, so its threads cannot deliver
        // into the next test's app.
        Object volley = clearInstance("com.galnoren.library.singletons.VolleyQueueSingleton");
        if (volley != null) {
            requestQueue(volley).stop();
        }
        // Each named class needs a static mInstance field, or setup fails. Clearing the field
        // makes the next getInstance build a new instance.
        for (String name : new String[]{"com.galnoren.sinlgetons.ApiSingleton", "com.galnoren.library.singletons.AuthSingleton",
                "com.galnoren.library.singletons.SessionSingleton", "android.support.v4.content.LocalBroadcastManager"}) {
            clearInstance(name);
        }
        // Drops the default EventBus, so subscribers from an earlier test get no events.
        Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        app = RuntimeEnvironment.getApplication();
    }

    /** The app's Volley queue, which its singleton keeps to itself. */
    private static RequestQueue requestQueue(Object volley) throws ReflectiveOperationException {
        Field queue = VolleyQueueSingleton.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        return (RequestQueue) queue.get(volley);
    }

    private static Object clearInstance(String className) throws Exception {
        Field field = Class.forName(className).getDeclaredField("mInstance");
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, null);
        return old;
    }

    /** Lets the main looper's clock run, in small steps, until the condition holds (10 s at most). */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("The app did not get there in time");
            }
            // Each round moves the main looper's clock 10 ms and sleeps 10 ms of real time, so
            // Volley's threads can answer. The last idle runs what they posted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app run for the given time of its clock. */
    protected static void idleFor(long millis) {
        // Runs in 10 ms steps, rounded up: idleFor(300) is 30 steps with about 60 ms of real
        // sleep, and idleFor(5) is still one step.
        for (long step = 0; step < millis; step += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs in through AuthSingleton, as the login screen does. */
    protected void signIn(String email, String password) {
        AuthSingleton.getInstance(app).attemptLogin("test", email, password, EUserType.PASSENGER, null, null);
        idleUntil(() -> AuthSingleton.getInstance(app).getToken() != null);
    }

    /** The device is at the given point, with location permission. */
    protected void setLocation(double latitude, double longitude) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix carries the current time.
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** MainActivity with PassengerService bound, as the app binds it, once the hub is connected. */
    protected ActivityController<MainActivity> startMain(String email) {
        service = Robolectric.buildService(PassengerService.class).create();
        // The binder from onBind is registered, so the app's bindService receives it.
        IBinder binder = service.get().onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PassengerService.class), binder);
        // Kept before setup, so that an action run while the screen starts can reach it.
        main = Robolectric.buildActivity(MainActivity.class);
        main.setup();
        // Waits until the server sees this email's hub connection and the map fragment has been
        // added.
        idleUntil(() -> server.isHubConnected(email)
                && main.get().getSupportFragmentManager().findFragmentByTag("MapFragment") != null);
        return main;
    }

    /**
     * Runs the action once, right when the app queues a request whose address contains the text:
     * before the request can go out or answer.
     */
    protected void whenQueued(String addressPart, Runnable action) {
        // An array, so the lambda can set the flag. The listener is never removed; the flag limits
        // it to one run.
        boolean[] done = {false};
        try {
            requestQueue(VolleyQueueSingleton.getInstance(app)).addRequestEventListener((request, event) -> {
                // REQUEST_QUEUED is sent from inside add, on the caller's thread.
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && !done[0] && request.getUrl().contains(addressPart)) {
                    done[0] = true;
                    action.run();
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Gives the session's token that expiry (new Date(0): requests that need it fail); returns the old one. */
    protected Date setTokenExpiry(Date expires) {
        Token token = AuthSingleton.getInstance(app).getToken();
        Date old = token.Expires;
        token.Expires = expires;
        // Stores the changed token again through the singleton.
        AuthSingleton.getInstance(app).setToken(token);
        return old;
    }

    /** Opens the drawer with the toolbar's button and taps the menu item at that position. */
    protected static void selectInDrawer(android.app.Activity activity, int position) {
        android.view.ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Clicks every ImageButton in the toolbar, not just the first one.
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        shadowOf((android.widget.ListView) activity.findViewById(R.id.list_menu)).performItemClick(position);
        // Gives the app 300 ms of its clock to act on the tap.
        idleFor(300);
    }

    /** The demo passenger signed in on the main screen, at Damrak 1, with the address under the pin. */
    protected MainActivity openMain() {
        setLocation(52.3766, 4.8976);
        signIn("demo@example.com", "secret1");
        MainActivity activity = startMain("demo@example.com").get();
        android.widget.TextView address = activity.findViewById(R.id.edit_location);
        // A filled address shows that the main screen has found the location.
        idleUntil(() -> address.getText().length() > 0);
        idleFor(300);
        return activity;
    }

    /** A stand-in-only call of the server, such as a driver's action. */
    protected static String stub(String pathAndQuery) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.PORT + pathAndQuery).openConnection();
            // A POST with an empty body. Closing the output stream sends it.
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.getOutputStream().close();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Codes of 400 and above come through the error stream, which may be null.
            try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                if (in != null) {
                    in.transferTo(body);
                }
            }
            if (connection.getResponseCode() >= 400) {
                // A failed call fails the test, with the status and body in the message.
                throw new AssertionError(pathAndQuery + " answered " + connection.getResponseCode() + ": " + body);
            }
            return body.toString(StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
