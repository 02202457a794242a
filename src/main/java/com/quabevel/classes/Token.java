/*
 * Holds a JWT string and two expiry times read from its payload, with exp and regenerate_exp
 * converted from seconds to milliseconds. Only setKey fills the expiries, so assigning key
 * directly leaves them unchanged. The check methods compare those times with the current clock to
 * decide on renewal, the renewal interval and session expiry.
 */
package com.quabevel.classes;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Token
{
    public String key;
    public long tokenSessionExpires;
    public long tokenRegenerationExpires;
    public long iat;

    public void setKey(String key) {
        this.key = key;
        // Both expiries start at the current time. If parsing fails they stay there, so the token
        // soon counts as expired and due for renewal.
        tokenRegenerationExpires = new Date().getTime();
        tokenSessionExpires = new Date().getTime();
        if(key != null && key.length() > 1) {
            try {
                // The token is a JWT; its payload is the Base64 encoded second segment
                String[] info = key.split("\\.");
                JSONObject payload;
                try {
                    payload = new JSONObject(getJson(info[1]));
                } catch (JSONException e) {
                    payload = null;
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    payload = null;
                    e.printStackTrace();
                }
                // A key with no second segment, bad Base64, or a missing claim all throw. So does
                // a null payload when getLong is called on it. The outer catch absorbs each of
                // these cases.
                tokenSessionExpires = payload.getLong("exp") * 1000L;
                tokenRegenerationExpires = payload.getLong("regenerate_exp") * 1000L;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean shouldRenewToken() {
        if(key != null && !key.isEmpty()) {
            Date regenerationDate = new Date(tokenRegenerationExpires);
            long remaining = regenerationDate.getTime()- new Date().getTime();
            // Two hours, or 7,200,000 ms, before regeneration expires, renewal is requested; an
            // empty or null key always asks for renewal.
            long regenerationTime = (long) (2 * 60 * 60 * 1000);
            return remaining < regenerationTime;
        } else {
            return true;
        }
    }

    public long getTokenRegenerationPeriodMs() {
        Date regenerationDate = new Date(tokenRegenerationExpires);
        long remainingTime = regenerationDate.getTime()- new Date().getTime();
        if (remainingTime > 0) {
            // For example, 8 hours remaining gives a 2-hour period; once the time has passed, the
            // period falls back to 1 hour.
            return remainingTime / 4; //Regenerate it in 1/4 time
        } else {
            return (long) (1000 * 60 * 60); // 1 hour
        }
    }

    public boolean isSessionExpired() {
        if(key != null && !key.isEmpty()) {
            Date expireDate = new Date(tokenSessionExpires);
            long remaining = expireDate.getTime()- new Date().getTime();
            return remaining < 0;
        } else {
            return true;
        }
    }

    // For parsing JWT.
    private String getJson(String strEncoded) throws UnsupportedEncodingException{
        // URL_SAFE decoding matches the JWT alphabet, which uses - and _ in place of + and /.
        byte[] decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE);
        return new String(decodedBytes, "UTF-8");
    }

    @Override
    public String toString() {
        return key;
    }
}
