/*
 * Holds one app-wide listener; sendEvent passes it the whole varargs array, or drops the event if
 * none is set.
 */
package com.pelvevex.libs.utils;

public class InterfaceUtils {
    public static EventListener mListener;

    public static void sendEvent(String... data) {
        if (mListener != null) {
            mListener.eventCompleted(data);
        }
    }

    public interface EventListener {
        void eventCompleted(Object data);
    }
}
