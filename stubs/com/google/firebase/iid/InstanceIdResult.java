// Stand-in for Firebase Cloud Messaging (firebase-iid / firebase-messaging; not served here):
// the result of FirebaseInstanceId.getInstanceId().
package com.google.firebase.iid;

public class InstanceIdResult {
    private final String mToken;

    public InstanceIdResult(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}
