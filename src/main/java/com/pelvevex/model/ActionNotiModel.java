/*
 * Plain field holder with no behaviour: int ids, an int is_read, and String text, time and image
 * fields.
 */
package com.pelvevex.model;

public class ActionNotiModel {
    public int id;
    public int id_main_post;
    public int id_noti_from_user;
    public int id_noti_to_user;
    public int is_read;
    public String post_type;
    public String time;
    public String content;
    public String post_title;
    public String post_image;
    public String from_user_name;
    public String from_user_avatar;
}
