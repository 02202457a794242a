/*
 * Carries one result with a success flag, HTTP status, error details and a token state from the
 * TOKEN_ constants.
 */
package com.quabevel.http;

public class GetResponse<T> {

    public static final int TOKEN_EXPIRED = 1;
    public static final int TOKEN_VALID = 0;
    public static final int TOKEN_SESSION_EXPIRED = 2;
    public static final int TOKEN_UNPRESENT = -1;

    public T data;

    public boolean isSuccess;

    public int httpStatusCode;

    public String errorCode;

    public String errorMessage;

    public int tokenCode;

    public String token;

    /**
     * Starts as a failure: status 500, code server-down, no token.
     */
    public GetResponse() {

        isSuccess = false;
        httpStatusCode = 500;
        tokenCode = TOKEN_UNPRESENT;
        errorCode = "server-down";
    }
}
