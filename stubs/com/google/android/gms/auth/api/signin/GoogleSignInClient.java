// Stand-in for Google Sign-In (play-services-auth; not served here): nobody is signed in and every sign-in fails with status 12501.
// The sign-in intent is addressed to this app and nothing in it answers, so no account can come back.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

public class GoogleSignInClient {
    private final Context mContext;

    GoogleSignInClient(Context context) {
        mContext = context;
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage(mContext.getPackageName());
    }

    public void signOut() {
    }
}
