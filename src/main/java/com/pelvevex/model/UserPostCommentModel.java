/*
 * A post comment; sendNotiFromCommentPost reads its user fields and content to build the push.
 */
package com.pelvevex.model;

public class UserPostCommentModel {
    public int id;
    public int id_post;
    public int user_id;
    public int count_like;
    public int count_dislike;
    public String content;
    public String time;
    public String user_name;
    public String user_avatar;
}
