/*
 * Plain field holder with no behaviour: an int id, name, avatar, message text, a count and a long
 * time.
 */
package com.pelvevex.model;

public class UserMessageModel {
    public int id;
    public String name;
    public String avatar;
    public String message;
    public int mess_not_read_count;
    public long time;
}
