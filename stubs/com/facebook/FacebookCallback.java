// Stand-in for Facebook Login (facebook-login SDK; not served here): nobody is signed in and every log-in attempt fails.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
