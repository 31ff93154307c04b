// Stand-in for Firebase Cloud Messaging (firebase-iid / firebase-messaging; not served here):
// subscribed topics are kept in a list for the process (no push server is reached).
package com.google.firebase.messaging;

import java.util.ArrayList;

public class FirebaseMessaging {
    private static final FirebaseMessaging sInstance = new FirebaseMessaging();
    private final ArrayList<String> mTopics = new ArrayList<>();

    public static FirebaseMessaging getInstance() {
        return sInstance;
    }

    public void subscribeToTopic(String topic) {
        if (!mTopics.contains(topic)) {
            mTopics.add(topic);
        }
    }

    public ArrayList<String> getTopics() {
        return mTopics;
    }
}
