package com.quabevel.network

import com.quabevel.http.JsonRequest
import com.quabevel.libs.AppParams
import com.quabevel.services.RESTService
import okhttp3.HttpUrl
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit access to the REST server for the task list. Every ApiService call takes a full URL
 * (baseUrl + route) and the Authorization header (token), both read at call time, so a changed
 * server address or a renewed key is used at once.
 */
object RetrofitBuilder {

    /**
     * REST base of the configured server (AppParams.EXTERNAL_WEB_SERVER_ADDRESS), built the way
     * RESTService builds its base: "ip:port" gives "http://ip:port/", a plain host gives
     * "https://host/api/". A "#company" suffix is not part of the address. Routes are appended
     * without a leading slash, e.g. baseUrl + "tasks/assigned-user/12" or "secure/upload2".
     */
    val baseUrl: String
        get() {
            var address = AppParams.EXTERNAL_WEB_SERVER_ADDRESS ?: ""
            if (address.contains("#")) {
                // Cut at the last "#": "srv#a#b" gives "srv#a".
                address = address.substring(0, address.lastIndexOf("#"))
            }
            address = address.trim()
            return if (address.contains(":")) "http://$address/" else "https://$address/api/"
        }

    /**
     * Value of the Authorization header: "Bearer " and the session key, the same header the
     * Volley requests send (the key is renewed in JsonRequest.token; the one from the login reply
     * is used until then). "" while nobody is logged in.
     */
    val token: String
        get() {
            val key = JsonRequest.token.key ?: RESTService.tokenKey
            // A null or empty key gives "" rather than a bare "Bearer ".
            return if (key.isNullOrEmpty()) "" else "Bearer $key"
        }

    /**
     * All calls pass their own full URL, so the base given to Retrofit only has to be a valid
     * URL; the current baseUrl is used when it is one.
     */
    val apiService: ApiService by lazy {
        // The base is evaluated once, on first use. A later address change doesn't rebuild the
        // service, so calls must carry full URLs.
        val base = if (HttpUrl.parse(baseUrl) != null) baseUrl else "http://localhost/"
        Retrofit.Builder()
            .baseUrl(base)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
