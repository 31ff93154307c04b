// Stand-in for Firebase Cloud Messaging (firebase-iid / firebase-messaging; not served here):
// subscribing to a topic reaches no push server.
package com.google.firebase.messaging;

public class FirebaseMessaging {
    private static final FirebaseMessaging sInstance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return sInstance;
    }

    public void subscribeToTopic(String topic) {
    }
}
