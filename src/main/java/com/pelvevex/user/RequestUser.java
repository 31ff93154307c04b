/*
 * Builds and starts one HTTP POST for each server action on users, follows, notifications, posts
 * and comments. Every method builds a TaskHttp from an action tag, the POST method, the base URL
 * joined with that same tag, and parameters from MakeParamsHttp. It stores the task in the shared
 * GlobalUtils singleton field mTaskHttp, then calls execute on that field. Each call overwrites
 * mTaskHttp, so the field holds only the most recently started task. Every method is void and
 * hands nothing of the reply back to its caller.
 */
package com.pelvevex.user;

import com.pelvevex.http.MakeParamsHttp;
import com.pelvevex.http.TaskHttp;
import com.pelvevex.util.GlobalUtils;

public class RequestUser {
    /**
     * HTTP method name used by every request in this class.
     */
    private static final String mPOST = "POST";
    /**
     * Base endpoint; each request URL is this plus the action tag, e.g. URL +
     * "a_user.php?action=count_follow".
     */
    private static final String URL = "https://karaoke-api.example/karaoke/api/";

    /**
     * Sends nothing when either user id is 0, so 0 acts as "no user" here; content is forwarded
     * without checks.
     */
    public static void insert_message(int iduser_send, int iduser_received, String content) {
        if (iduser_send == 0 || iduser_received == 0) return;
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("a_user.php?action=insert_message", mPOST, URL + "a_user.php?action=insert_message", MakeParamsHttp.insert_message(iduser_send, iduser_received, content));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    /**
     * The array puts offset before limit, the reverse of the parameter order, so limit 20 and
     * offset 40 send {"40","20",keyword,iduser}; the ints become strings by concatenation.
     */
    public static void searchUserByNameOrMail(int limit, int offset, String keyword, String iduser) {
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("a_user.php?action=search_user_by_name_or_mail",
                mPOST, URL + "a_user.php?action=search_user_by_name_or_mail",
                MakeParamsHttp.search_follow_user_list(new String[]{
                        offset + "", limit + "", keyword, iduser}));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    /**
     * Only a two-element array {offset, keyword} is sent; no limit travels with this request.
     */
    public static void search_user_with_key(int offset, String keyword) {
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("a_user.php?action=search_user_with_key",
                mPOST, URL + "a_user.php?action=search_user_with_key",
                MakeParamsHttp.get_song_by_search(new String[]{offset + "",
                        keyword}));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    /**
     * The boolean in is sent as the text "true" or "false" in fifth place; status and keyword are
     * placed in the array as given.
     */
    public static void getFollowUserList(int limit, int offset, String idUser, String status, boolean in, String keyword) {
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("a_user.php?action=get_follow_user_list", mPOST, URL + "a_user.php?action=get_follow_user_list",
                MakeParamsHttp.get_follow_user_list(new String[]{
                        offset + "", limit + "", idUser, status, in + "", keyword}));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    /**
     * The two ids keep their argument order in the array, so the caller decides which user is
     * first.
     */
    public static void isFollowUser(String idUser1, String idUser2) {
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("a_user.php?action=is_follow_user", mPOST, URL + "a_user.php?action=is_follow_user",
                MakeParamsHttp.is_follow_user(new String[]{idUser1, idUser2}));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    /**
     * make_id wraps the single id; update_is_read_noti, delete_action_noti and get_post_by_id
     * build their parameters the same way.
     */
    public static void count_follow(String idUser) {
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("a_user.php?action=count_follow", mPOST, URL + "a_user.php?action=count_follow",
                MakeParamsHttp.make_id(new String[]{idUser}));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    /**
     * isFollow goes as "true" or "false" in third position, after both user ids.
     */
    public static void requestFollow(String idUser1, String idUser2, boolean isFollow) {
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("a_user.php?action=follow_friend", mPOST, URL + "a_user.php?action=follow_friend",
                MakeParamsHttp.follow_friend(new String[]{idUser1, idUser2, isFollow + ""}));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    /**
     * Uses the same builder that get_post_by_user fills with songOffset, postOffset, limit, idUser
     * and mode. Here it gets limit, offset, my_follow_song, idUser and an empty string, so
     * MakeParamsHttp and the server decide what each position means.
     */
    public static void getFollowUserSongList(int limit, int offset, int my_follow_song, String idUser) {
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("a_post.php?action=get_follow_user_song_list",
                mPOST, URL + "a_post.php?action=get_follow_user_song_list",
                MakeParamsHttp.get_post_by_user(limit + "", offset + "", my_follow_song + "", idUser, ""));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    /**
     * Sends {iduser, offset, ""}; the third slot is always empty from this method.
     */
    public static void get_action_noti(String iduser, int offset) {
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("a_post.php?action=get_action_noti",
                mPOST, URL + "a_post.php?action=get_action_noti",
                MakeParamsHttp.my_upload(new String[]{iduser, offset + "", ""}));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    /**
     * The token and country go in the second and third slots, after the user id.
     */
    public static void count_action_noti(String idUser, String token, String country) {
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("a_post.php?action=count_action_noti",
                mPOST, URL + "a_post.php?action=count_action_noti",
                MakeParamsHttp.make_id_and_row(new String[]{idUser, token, country}));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    public static void update_is_read_noti(String id_action_noti) {
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("a_post.php?action=update_is_read_noti",
                mPOST, URL + "a_post.php?action=update_is_read_noti",
                MakeParamsHttp.make_id(new String[]{id_action_noti}));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    public static void delete_action_noti(String id_action_noti) {
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("a_post.php?action=delete_action_noti",
                mPOST, URL + "a_post.php?action=delete_action_noti",
                MakeParamsHttp.make_id(new String[]{id_action_noti}));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    /**
     * Skips the request when any of the three ids is 0, or when sender and receiver share an id.
     * For example, fromUserId 7 with toUserId 7 sends nothing. Otherwise all seven values go as
     * strings, in argument order.
     */
    public static void insert_action_noti(int fromUserId, int toUserId, int mainPostId, String postType, String content, String postTitle, String postImage) {
        if (fromUserId == 0 || toUserId == 0 || mainPostId == 0) return;
        if (toUserId == fromUserId) return;
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("a_post.php?action=insert_action_noti",
                mPOST, URL + "a_post.php?action=insert_action_noti",
                MakeParamsHttp.make_action_noti(new String[]{fromUserId + "",
                        toUserId + "", mainPostId + "", postType, content, postTitle, postImage}));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    /**
     * Unlike most methods here, the ints reach the builder directly without string conversion.
     */
    public static void get_post_by_user_and_type(int offset, int limit, int idUser, int typePost) {
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("a_post.php?action=get_post_by_user_and_type",
                mPOST, URL + "a_post.php?action=get_post_by_user_and_type",
                MakeParamsHttp.get_post_by_user_and_type(offset, limit, idUser, typePost));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    /**
     * Both offsets and the limit are turned into strings; mode is passed as given.
     */
    public static void get_post_by_user(int songOffset, int postOffset, int limit, String idUser, String mode) {
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("a_post.php?action=get_post_by_user",
                mPOST, URL + "a_post.php?action=get_post_by_user",
                MakeParamsHttp.get_post_by_user(songOffset + "", postOffset + "", limit + "", idUser, mode));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    public static void get_post_by_id(String id_post) {
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("a_post.php?action=get_post_by_id",
                mPOST, URL + "a_post.php?action=get_post_by_id",
                MakeParamsHttp.make_id(new String[]{id_post}));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    public static void get_post_by_image(int idUser, String image) {
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp(
                "a_post.php?action=get_post_by_image", mPOST,
                URL + "a_post.php?action=get_post_by_image",
                MakeParamsHttp.id_user_and_image(idUser, image));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    /**
     * offset already arrives as a string, so the caller formats it.
     */
    public static void get_user_post_comment_by_post_id(String offset, String idPost) {
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("a_post.php?action=get_user_post_comment_by_post_id", mPOST, URL + "a_post.php?action=get_user_post_comment_by_post_id",
                MakeParamsHttp.get_user_post_comment_by_post_id(offset, idPost));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    /**
     * table, column, id and value are forwarded untouched; this tag is one that
     * GetDataUser.getPost handles.
     */
    public static void like_item(String table, String column, String id, String value) {
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("a_post.php?action=like_item", mPOST, URL + "a_post.php?action=like_item", MakeParamsHttp.like_item(table, column, id, value));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    /**
     * This tag is not among those GetDataUser.getPost handles, unlike the edit and delete comment
     * tags.
     */
    public static void insert_user_post_comment(String idPost, String idUser, String comment) {
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("a_post.php?action=insert_user_post_comment", mPOST, URL + "a_post.php?action=insert_user_post_comment",
                MakeParamsHttp.insert_user_post_comment(idPost, idUser, comment));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    public static void edit_user_post_comment(String user_post_id, String caption) {
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("a_post.php?action=edit_user_post_comment", mPOST, URL + "a_post.php?action=edit_user_post_comment",
                MakeParamsHttp.edit_user_post_comment(user_post_id, caption));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    public static void edit_user_post(String idPost, String idUser, String content) {
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("a_post.php?action=edit_user_post", mPOST, URL + "a_post.php?action=edit_user_post",
                MakeParamsHttp.edit_user_post(idPost, idUser, content));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    /**
     * For typePost 2, link is used both as a request parameter and as the path given to setFile.
     * Other types send link only as a parameter.
     */
    public static void insert_user_post(String idUser, String idUserFollow, String content, int typePost, String link, String title, String image) {
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("a_post.php?action=insert_user_post", mPOST, URL + "a_post.php?action=insert_user_post",
                MakeParamsHttp.insert_user_post(idUser, idUserFollow, content, typePost, link, title, image));
        // post type 2 uploads the local file along with the request
        if (typePost == 2) {
            // Must run after the new task is stored and before execute, since it configures the
            // task mTaskHttp now holds.
            GlobalUtils.getInstance().mTaskHttp.setFile(link);
        }
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    public static void delete_user_post_comment(String user_post_id) {
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("a_post.php?action=delete_user_post_comment", mPOST, URL + "a_post.php?action=delete_user_post_comment",
                MakeParamsHttp.delete_user_post_comment(user_post_id));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    /**
     * Both the post id and the user id are sent with the delete.
     */
    public static void delete_user_post(String idPost, String idUser) {
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("a_post.php?action=delete_user_post", mPOST, URL + "a_post.php?action=delete_user_post",
                MakeParamsHttp.delete_user_post(idPost, idUser));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    /**
     * reason is sent as given, after the post and user ids.
     */
    public static void report(String idPost, String idUser, String reason) {
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("a_post.php?action=report", mPOST, URL + "a_post.php?action=report",
                MakeParamsHttp.report(idPost, idUser, reason));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }
}
