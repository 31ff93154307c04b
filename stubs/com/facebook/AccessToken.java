// Stand-in for Facebook Login (facebook-login SDK; not served here): nobody is signed in and every log-in attempt fails.
// Nobody logs in, so no token is ever made.
package com.facebook;

public abstract class AccessToken {

    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public abstract boolean isExpired();
}
