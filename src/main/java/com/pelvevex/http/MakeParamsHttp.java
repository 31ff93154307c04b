/*
 * Builds the text bodies for the app's server calls. Every public method passes fixed key names
 * with its arguments, in order, to make, which joins them. The array forms read fixed slots of p,
 * so p needs at least as many entries as the highest slot read, or an
 * ArrayIndexOutOfBoundsException follows. Int arguments are turned into text by concatenation
 * before encoding.
 */
package com.pelvevex.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

// Request bodies for the backend, all as a url-encoded form: key=value&key=value
public class MakeParamsHttp {

    /**
     * keyValues alternates key, value, key, value.
     */
    private static String make(String... keyValues) {
        StringBuilder params = new StringBuilder();
        // The loop stops before a key that has no value: five arguments give two pairs and the
        // fifth is dropped.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (params.length() > 0) {
                params.append('&');
            }
            try {
                // Keys go in as written; values are URL-encoded as UTF-8 and null becomes empty,
                // so "rock & roll" is sent as rock+%26+roll and a null name as name=.
                params.append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1] == null ? "" : keyValues[i + 1], "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return params.toString();
    }

    public static String makeLoginJson(String[] p) {
        return make("email", p[0], "password", p[1], "type", p[2], "name", p[3], "avatar", p[4]);
    }

    public static String makeRegisterJson(String[] p) {
        // Same as the login body without the avatar, reading p[0] to p[3].
        return make("email", p[0], "password", p[1], "type", p[2], "name", p[3]);
    }

    public static String makeEmailJson(String[] p) {
        return make("email", p[0]);
    }

    public static String makeUpdateUserJson(String[] p) {
        return make("id", p[0], "name", p[1], "description", p[2], "email", p[3], "avatar", p[4]);
    }

    public static String makeChangePassJson(String[] p) {
        return make("id", p[0], "old_password", p[1], "new_password", p[2]);
    }

    public static String updateButtonJson(String[] p) {
        return make("type", p[0], "column", p[1], "id", p[2]);
    }

    public static String make_id(String[] p) {
        return make("id", p[0]);
    }

    public static String make_id_and_row(String[] p) {
        // Sends p[0], p[1] and p[2] as id, token and country.
        return make("id", p[0], "token", p[1], "country", p[2]);
    }

    public static String make_action_noti(String[] p) {
        // Reads p[0] to p[6]: the two user ids come first, then the post's id, type, content,
        // title and image.
        return make("id_noti_from_user", p[0], "id_noti_to_user", p[1], "id_main_post", p[2], "post_type", p[3],
                "content", p[4], "post_title", p[5], "post_image", p[6]);
    }

    public static String my_upload(String[] p) {
        return make("id_user", p[0], "offset", p[1], "id_friend", p[2]);
    }

    public static String is_follow_user(String[] p) {
        return make("id_user", p[0], "id_friend", p[1]);
    }

    public static String follow_friend(String[] p) {
        return make("id_user", p[0], "id_friend", p[1], "follow", p[2]);
    }

    public static String get_follow_user_list(String[] p) {
        // Six slots, p[0] to p[5]; a null keyword is sent as keyword= .
        return make("offset", p[0], "limit", p[1], "id_user", p[2], "id_me", p[3], "is_following", p[4], "keyword", p[5]);
    }

    public static String search_follow_user_list(String[] p) {
        return make("offset", p[0], "limit", p[1], "keyword", p[2], "id_user", p[3]);
    }

    public static String get_song_by_search(String[] p) {
        return make("offset", p[0], "keyword", p[1]);
    }

    public static String insert_message(int fromUserId, int toUserId, String message) {
        // insert_message(5, 9, "hi there") gives from_user_id=5&to_user_id=9&message=hi+there.
        return make("from_user_id", fromUserId + "", "to_user_id", toUserId + "", "message", message);
    }

    public static String get_post_by_user(String songOffset, String postOffset, String limit, String idUser, String mode) {
        return make("song_offset", songOffset, "post_offset", postOffset, "limit", limit, "id_user", idUser, "mode", mode);
    }

    public static String get_post_by_user_and_type(int offset, int limit, int idUser, int typePost) {
        return make("offset", offset + "", "limit", limit + "", "id_user", idUser + "", "type_post", typePost + "");
    }

    public static String id_user_and_image(int idUser, String image) {
        return make("id_user", idUser + "", "image", image);
    }

    public static String get_user_post_comment_by_post_id(String offset, String idPost) {
        return make("offset", offset, "id_post", idPost);
    }

    public static String like_item(String table, String column, String id, String value) {
        return make("table", table, "column", column, "id", id, "value", value);
    }

    public static String insert_user_post_comment(String idPost, String idUser, String content) {
        return make("id_post", idPost, "id_user", idUser, "content", content);
    }

    public static String edit_user_post_comment(String id, String content) {
        return make("id", id, "content", content);
    }

    public static String edit_user_post(String id, String idUser, String content) {
        return make("id", id, "id_user", idUser, "content", content);
    }

    public static String insert_user_post(String idUser, String idUserFollow, String content, int typePost, String link, String title, String image) {
        // typePost is turned into text before encoding, so 2 becomes type_post=2; the other six
        // values are encoded as given.
        return make("id_user", idUser, "id_user_follow", idUserFollow, "content", content, "type_post", typePost + "",
                "link", link, "title", title, "image", image);
    }

    public static String delete_user_post_comment(String id) {
        return make("id", id);
    }

    public static String delete_user_post(String id, String idUser) {
        return make("id", id, "id_user", idUser);
    }

    public static String report(String idPost, String idUser, String reason) {
        return make("id_post", idPost, "id_user", idUser, "reason", reason);
    }

    public static String get_songs(String[] p) {
        // This method and the next two start with a fixed action pair, e.g. get_songs({"0", "us",
        // "week"}) gives action=get_songs&offset=0&country=us&time=week.
        return make("action", "get_songs", "offset", p[0], "country", p[1], "time", p[2]);
    }

    public static String get_record_data(String[] p) {
        return make("action", "get_record_data", "where", p[0]);
    }

    public static String count_karaoke(String[] p) {
        // The action value here is count, and p[0] to p[4] fill yt_id, name, update, country and
        // image.
        return make("action", "count", "yt_id", p[0], "name", p[1], "update", p[2], "country", p[3], "image", p[4]);
    }

    public static String get_new_songs(String[] p) {
        // Five slots, with p[4] sent as sort.
        return make("offset", p[0], "country", p[1], "time", p[2], "id_user", p[3], "sort", p[4]);
    }

    public static String get_upload_songs(String[] p) {
        return make("offset", p[0], "country", p[1], "time", p[2], "id_user", p[3]);
    }

    public static String get_new_songs_yt_id(String[] p) {
        // Looks up by yt_id instead of country, with p[3] as the sort.
        return make("offset", p[0], "yt_id", p[1], "time", p[2], "sort", p[3]);
    }

    public static String upload_song(String[] p) {
        // Reads p[0] to p[5]: user, karaoke id, name, image, post title and country.
        return make("id_user", p[0], "id_karaoke", p[1], "name", p[2], "image", p[3], "post_title", p[4], "country", p[5]);
    }

    public static String insert_comment(String[] p) {
        return make("id_song", p[0], "id_user", p[1], "content", p[2]);
    }

    public static String block_user(String[] p) {
        return make("id", p[0], "permission", p[1]);
    }

    public static String like_comment(String[] p) {
        return make("id", p[0], "value", p[1]);
    }

    public static String edit_comment(String[] p) {
        return make("id", p[0], "content", p[1]);
    }

    public static String get_comment_by_song(String[] p) {
        return make("offset", p[0], "id_song", p[1], "sort", p[2]);
    }
}
