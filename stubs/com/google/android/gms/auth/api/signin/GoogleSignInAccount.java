// Stand-in for Google Sign-In (play-services-auth; not served here): nobody is signed in and every sign-in fails with status 12501.
// Nobody signs in, so no account is ever made.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public abstract class GoogleSignInAccount {

    public abstract String getId();

    public abstract String getDisplayName();

    public abstract Uri getPhotoUrl();
}
