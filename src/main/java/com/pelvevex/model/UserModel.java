/*
 * Plain user holder. Its id is a String, so RequestMessage converts it with Utils.getNum for the
 * int message ids. avatar and description start as empty strings rather than null.
 */
package com.pelvevex.model;

public class UserModel {
    public String id;
    public String name;
    public String avatar = "";
    public String email;
    public String address;
    public String description = "";
    public String web;
    public String permission;
    public String time;
    public String country;
    public String messageId;
    public int total_songs;
    public int total_views;
    public int rank;
    public int count_follower;
    public int count_following;
    public boolean isFollow;
}
