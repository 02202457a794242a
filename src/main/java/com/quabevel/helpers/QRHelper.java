package com.quabevel.helpers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login data read from a QR code. The code holds a JSON object, for example
 * {"externalWebServerIP": "hub.example.com:443", "username": "unit1", "password": "secret"}.
 * The server may also be given under "external_web_server_ip", the name of the app setting it is
 * saved to.
 */
public class QRHelper {

    public String externalWebServerIP;
    public String username;
    public String password;

    /**
     * Fills the fields from the scanned text.
     * @return This object.
     * @throws JSONException When the text is not a JSON object or lacks the server or the user
     * name. A missing password is read as "".
     */
    public QRHelper Parse(String content) throws JSONException {
        // Whitespace the scanner adds around the text is dropped. Text that is not a JSON object
        // throws JSONException.
        JSONObject json = new JSONObject(content.trim());

        // The camelCase key wins when both keys are present. With neither key, getString throws.
        externalWebServerIP = json.has("externalWebServerIP") ? json.getString("externalWebServerIP")
                : json.getString("external_web_server_ip");
        username = json.getString("username");
        password = json.optString("password", "");

        // Checked before trimming, so a server or name of only spaces is rejected too. The
        // password is never trimmed.
        if (externalWebServerIP.trim().isEmpty() || username.trim().isEmpty()) {
            throw new JSONException("QR code without server or user name");
        }
        externalWebServerIP = externalWebServerIP.trim();
        username = username.trim();
        return this;
    }
}
