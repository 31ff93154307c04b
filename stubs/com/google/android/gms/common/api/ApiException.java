// Stand-in for Google Sign-In (play-services-auth; not served here): nobody is signed in and every sign-in fails with status 12501.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(int statusCode) {
        super(statusCode + ": ");
    }
}
