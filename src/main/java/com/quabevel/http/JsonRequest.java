/*
 * Builds a Volley JSON object request whose headers are set up front: Origin always, Bearer
 * Authorization when the shared token has a key, and Cookie via setCookies. getHeaders returns
 * that same map, and a non-empty payload switches the content type to application/json.
 */
package com.quabevel.http;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quabevel.classes.Token;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class JsonRequest extends JsonObjectRequest{

    public static String GLOBAL_ORIGIN = "*";

    private Map<String, String> headers = new HashMap<>();

    /**
     * Static and shared by all requests; its key is read only in the constructor, so a new key
     * reaches only requests built afterwards.
     */
    public static Token token = new Token();

    public Map<String, String> payload = new HashMap<>();

    private String url = "";

    private String requestBody = "";

    private Request.Priority mPriority;

    public JsonRequest(int method, String url, JSONObject jsonRequest,
                       Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        super(method, url, jsonRequest, listener, errorListener);

        this.url = url;

        setTag("LINX");

        headers.put("Origin", GLOBAL_ORIGIN);

        if (token.key != null)
            headers.put("Authorization","Bearer " + token.key);
    }

    public void setCookies(List<String> theCookies ){

        StringBuilder sb = new StringBuilder();

        for ( String aTheCookie : theCookies ){
            // Each cookie is followed by a semicolon and a space, so cookies a and b give "a; b; "
            // and an empty list gives an empty header value.
            sb.append( aTheCookie ).append( "; " );
        }

        headers.put( "Cookie", sb.toString() );
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        return headers;
    }

    @Override
    public Map<String, String> getParams() {

        return payload;
    }

    public void setPriority(Request.Priority priority){
        this.mPriority = priority;
    }

    @Override
    public Request.Priority getPriority(){
        // Without a call to setPriority the request reports NORMAL.
        return mPriority == null ? Request.Priority.NORMAL : mPriority;
    }

    @Override
    public String getBodyContentType() {

        // One or more payload entries give application/json. Otherwise the JSON body's own type is used.
        if(payload != null && payload.keySet().size() > 0)
            return "application/json";
        else return super.getBodyContentType();
    }
}
