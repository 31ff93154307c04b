// Stand-in for Facebook Login (facebook-login SDK; not served here): nobody is signed in and every log-in attempt fails.
// A log-in calls the registered callback's onError, posted to the main looper.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager sInstance = new LoginManager();
    private FacebookCallback<LoginResult> mCallback;

    public static LoginManager getInstance() {
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (mCallback != null) {
            FacebookCallback<LoginResult> callback = mCallback;
            new Handler(Looper.getMainLooper()).post(() -> callback.onError(new FacebookException("Facebook log in is not available")));
        }
    }

    public void logOut() {
    }
}
