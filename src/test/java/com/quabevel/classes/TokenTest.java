/*
 * Checks Token's expiry and renewal decisions on keys built with known claims. jwt puts a JSON
 * payload with exp and regenerate_exp, in epoch seconds, into the middle part of a dot-separated
 * token as URL-safe, unpadded, unwrapped Base64.
 */
package com.quabevel.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/** The session expiry and renewal rules that the token upkeep (RESTService's timer) rests on. */
@RunWith(RobolectricTestRunner.class)
public class TokenTest {

    static String jwt(long expSeconds, long regenerateExpSeconds) {
        String payload = "{\"exp\":" + expSeconds + ",\"regenerate_exp\":" + regenerateExpSeconds + "}";
        String body = Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        return "h." + body + ".s";
    }

    @Test
    public void sessionExpiryAndRenewalFollowTheKeysClaims() {
        long now = System.currentTimeMillis() / 1000;
        Token token = new Token();

        token.setKey(jwt(now + 8 * 3600, now + 8 * 3600));
        assertFalse(token.isSessionExpired());
        assertFalse(token.shouldRenewToken());
        long period = token.getTokenRegenerationPeriodMs();
        // Although renewal is eight hours away, the assertion requires a period above 7,100 s and
        // at most 7,200 s.
        assertTrue(period > 7100 * 1000L && period <= 7200 * 1000L);

        token.setKey(jwt(now + 8 * 3600, now + 3600));
        assertFalse(token.isSessionExpired());
        // A regenerate_exp one hour out is enough for shouldRenewToken to turn true while exp is
        // still eight hours away.
        assertTrue(token.shouldRenewToken());

        token.setKey(jwt(now - 60, now - 60));
        assertTrue(token.isSessionExpired());
        // Once the key has lapsed, the period becomes exactly one hour, 3,600,000 ms.
        assertEquals(3600 * 1000L, token.getTokenRegenerationPeriodMs());
    }

    @Test
    public void aMissingOrUnreadableKeyCountsAsExpired() {
        Token token = new Token();
        assertTrue(token.isSessionExpired());
        token.setKey("not-a-jwt");
        assertTrue(token.isSessionExpired());
        // A key that cannot be parsed both counts as expired and asks for renewal.
        assertTrue(token.shouldRenewToken());
    }
}
