/*
 * A post with its owner's id, name and avatar and its comments; sendNotiFromCommentPost compares
 * id_user with the commenter's id and sends id as id_main_post.
 */
package com.pelvevex.model;

import java.util.ArrayList;

public class UserPostModel {
    public int id;
    public int id_user;
    public int id_user_follow;
    public int type_post;
    public int count_like;
    public int count_dislike;
    public int count_comment;
    public String content;
    public String time;
    public String image;
    public String link;
    public String title;
    public String user_follow_avatar;
    public String user_follow_name;
    public String user_post_name;
    public String user_post_avatar;
    public ArrayList<UserPostCommentModel> user_post_comment_list;
}
