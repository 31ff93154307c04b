/*
 * One push message. RequestMessage fills it and sends its fields as FCM data, and MessagingService
 * rebuilds it from the received data.
 */
package com.pelvevex.model;

public class MessageModel {
    public String title;
    public String message;
    public int from_user_id;
    public String from_user_name;
    public String from_user_avatar;
    public int to_user_id;
    public String to_user_name;
    public String to_user_avatar;
    public String type;
    /**
     * Milliseconds from System.currentTimeMillis; MessagingService casts it to int to use as the
     * notification id.
     */
    public long time;
    public boolean is_send;
    public boolean isOwner;
}
