/*
 * Stand-in for Google Play services' ApiException: a failed call with its status code (for example
 * 12501 when the user cancelled sign-in, 8 for an internal error).
 */
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
