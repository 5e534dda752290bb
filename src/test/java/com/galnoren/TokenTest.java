/*
 * Checks how AuthSingleton's token is handled when ApiSingleton makes a call. A token close to its
 * expiry is replaced by the next call, which still returns the passenger. A token already expired
 * makes the call fail locally with a null status code.
 */
package com.galnoren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galnoren.library.models.Token;
import com.galnoren.library.singletons.AuthSingleton;
import com.galnoren.models.Passenger;
import com.galnoren.sinlgetons.ApiSingleton;

import org.junit.Test;

import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

public class TokenTest extends AppHarness {

    @Test
    public void aTokenNearItsExpiryIsRefreshedByTheNextCall() {
        // Three days: 3 × 24 × 3600 × 1000 = 259,200,000 ms; with this lifetime the new token
        // already counts as about to expire, as asserted below.
        server.tokenLifetimeMillis = 3L * 24 * 3600 * 1000;
        signIn("demo@example.com", "secret1");
        Token first = AuthSingleton.getInstance(app).getToken();
        assertTrue(first.willExpire());

        AtomicReference<Passenger> passenger = new AtomicReference<>();
        // No failure callback is given, since only the success path is expected here.
        ApiSingleton.getInstance(app).getPassenger("test", passenger::set, null);
        // Waits for both the passenger and a changed access token, so the check covers the request
        // and the refresh together.
        idleUntil(() -> passenger.get() != null
                && !AuthSingleton.getInstance(app).getToken().AccessToken.equals(first.AccessToken));
        assertEquals("Demo Passenger", passenger.get().Name);
        // The refresh token changes too, so a whole new token pair was stored.
        assertNotEquals(first.RefreshToken, AuthSingleton.getInstance(app).getToken().RefreshToken);
    }

    @Test
    public void anExpiredTokenIsRefusedBeforeItIsSent() {
        signIn("demo@example.com", "secret1");
        Token token = AuthSingleton.getInstance(app).getToken();
        // One minute in the past; it is stored back with setToken so the API layer sees the
        // expired date.
        token.Expires = new Date(System.currentTimeMillis() - 60000);
        AuthSingleton.getInstance(app).setToken(token);

        AtomicReference<Boolean> failed = new AtomicReference<>();
        // The success callback records false, so the assertTrue below tells the two outcomes
        // apart.
        ApiSingleton.getInstance(app).getPassenger("test", response -> failed.set(false), statusCode -> {
            assertNull(statusCode);
            failed.set(true);
        });
        idleUntil(() -> failed.get() != null);
        assertTrue(failed.get());
    }
}
