// Stand-in for Facebook Login (facebook-login SDK; not served here): nobody is signed in and every log-in attempt fails.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
