package com.pelvevex.user;

import com.pelvevex.http.MakeParamsHttp;
import com.pelvevex.http.TaskHttp;
import com.pelvevex.util.GlobalUtils;

public class RequestUser {
    private static final String mPOST = "POST";
    private static final String URL = "https://karaoke-api.example/karaoke/api/";

    public static void insert_message(int iduser_send, int iduser_received, String content) {
        if (iduser_send == 0 || iduser_received == 0) return;
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("a_user.php?action=insert_message", mPOST, URL + "a_user.php?action=insert_message", MakeParamsHttp.insert_message(iduser_send, iduser_received, content));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    public static void searchUserByNameOrMail(int limit, int offset, String keyword, String iduser) {
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("a_user.php?action=search_user_by_name_or_mail",
                mPOST, URL + "a_user.php?action=search_user_by_name_or_mail",
                MakeParamsHttp.search_follow_user_list(new String[]{
                        offset + "", limit + "", keyword, iduser}));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    public static void search_user_with_key(int iduser, String key) {
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("a_user.php?action=search_user_with_key",
                mPOST, URL + "a_user.php?action=search_user_with_key",
                MakeParamsHttp.get_song_by_search(new String[]{iduser + "",
                        key}));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    public static void getFollowUserList(int limit, int offset, String idUser, String status, boolean in, String keyword) {
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("a_user.php?action=get_follow_user_list", mPOST, URL + "a_user.php?action=get_follow_user_list",
                MakeParamsHttp.get_follow_user_list(new String[]{
                        offset + "", limit + "", idUser, status, in + "", keyword}));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    public static void isFollowUser(String idUser1, String idUser2) {
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("a_user.php?action=is_follow_user", mPOST, URL + "a_user.php?action=is_follow_user",
                MakeParamsHttp.is_follow_user(new String[]{idUser1, idUser2}));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    public static void count_follow(String idUser) {
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("a_user.php?action=count_follow", mPOST, URL + "a_user.php?action=count_follow",
                MakeParamsHttp.make_id(new String[]{idUser}));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    public static void requestFollow(String idUser1, String idUser2, boolean isFollow) {
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("a_user.php?action=follow_friend", mPOST, URL + "a_user.php?action=follow_friend",
                MakeParamsHttp.follow_friend(new String[]{idUser1, idUser2, isFollow + ""}));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    public static void getFollowUserSongList(int limit, int offset, int my_follow_song, String idUser) {
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("a_post.php?action=get_follow_user_song_list",
                mPOST, URL + "a_post.php?action=get_follow_user_song_list",
                MakeParamsHttp.get_post_by_user(limit + "", offset + "", my_follow_song + "", idUser, ""));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    public static void get_action_noti(String iduser, int offset) {
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("a_post.php?action=get_action_noti",
                mPOST, URL + "a_post.php?action=get_action_noti",
                MakeParamsHttp.my_upload(new String[]{iduser, offset + "", ""}));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    public static void count_action_noti(String iduser, String type, String data2) {
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("a_post.php?action=count_action_noti",
                mPOST, URL + "a_post.php?action=count_action_noti",
                MakeParamsHttp.make_id_and_row(new String[]{iduser, type, data2}));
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

    public static void insert_action_noti(int id_user_post_or_fr, int id_user, int id_post, String type, String device_type, String caption, String data_key) {
        if (id_user_post_or_fr == 0 || id_user == 0 || id_post == 0) return;
        if (id_user == id_user_post_or_fr) return;
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("a_post.php?action=insert_action_noti",
                mPOST, URL + "a_post.php?action=insert_action_noti",
                MakeParamsHttp.make_action_noti(new String[]{id_user_post_or_fr + "",
                        id_user + "", id_post + "", type, device_type, caption, data_key}));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    public static void get_post_by_user_and_type(int iduser, int offset, int type_upload, int type) {
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("a_post.php?action=get_post_by_user_and_type",
                mPOST, URL + "a_post.php?action=get_post_by_user_and_type",
                MakeParamsHttp.get_post_by_user_and_type(iduser, offset, type_upload, type));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    public static void get_post_by_user(int iduser, int offset, int mode_get, String from_idpost_or_search_by_name, String mode) {
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("a_post.php?action=get_post_by_user",
                mPOST, URL + "a_post.php?action=get_post_by_user",
                MakeParamsHttp.get_post_by_user(iduser + "", offset + "", mode_get + "", from_idpost_or_search_by_name, mode));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    public static void get_post_by_id(String id_post) {
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("a_post.php?action=get_post_by_id",
                mPOST, URL + "a_post.php?action=get_post_by_id",
                MakeParamsHttp.make_id(new String[]{id_post}));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    public static void get_post_by_image(int limit, String image_path) {
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp(
                "a_post.php?action=get_post_by_image", mPOST,
                URL + "a_post.php?action=get_post_by_image",
                MakeParamsHttp.id_user_and_image(limit, image_path));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    public static void get_user_post_comment_by_post_id(String post_id, String user_post_id) {
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("a_post.php?action=get_user_post_comment_by_post_id", mPOST, URL + "a_post.php?action=get_user_post_comment_by_post_id",
                MakeParamsHttp.get_user_post_comment_by_post_id(post_id, user_post_id));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    public static void like_item(String post_id, String action, String tag, String action_user) {
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("a_post.php?action=like_item", mPOST, URL + "a_post.php?action=like_item", MakeParamsHttp.like_item(post_id, action, tag, action_user));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    public static void insert_user_post_comment(String iduser, String idpost, String comment) {
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("a_post.php?action=insert_user_post_comment", mPOST, URL + "a_post.php?action=insert_user_post_comment",
                MakeParamsHttp.insert_user_post_comment(iduser, idpost, comment));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    public static void edit_user_post_comment(String user_post_id, String caption) {
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("a_post.php?action=edit_user_post_comment", mPOST, URL + "a_post.php?action=edit_user_post_comment",
                MakeParamsHttp.edit_user_post_comment(user_post_id, caption));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    public static void edit_user_post(String idpost, String caption, String list_tag_delete) {
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("a_post.php?action=edit_user_post", mPOST, URL + "a_post.php?action=edit_user_post",
                MakeParamsHttp.edit_user_post(idpost, caption, list_tag_delete));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    public static void insert_user_post(String iduser, String content, String data_push_tag, int type_post, String can_send_image_or_video, String filter_pos, String filter_neg) {
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("a_post.php?action=insert_user_post", mPOST, URL + "a_post.php?action=insert_user_post",
                MakeParamsHttp.insert_user_post(iduser, content, data_push_tag, type_post, can_send_image_or_video, filter_pos, filter_neg));
        // post type 2 uploads the local file along with the request
        if (type_post == 2) {
            GlobalUtils.getInstance().mTaskHttp.setFile(can_send_image_or_video);
        }
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    public static void delete_user_post_comment(String user_post_id) {
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("a_post.php?action=delete_user_post_comment", mPOST, URL + "a_post.php?action=delete_user_post_comment",
                MakeParamsHttp.delete_user_post_comment(user_post_id));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    public static void delete_user_post(String idpost, String idpost_user_post_id) {
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("a_post.php?action=delete_user_post", mPOST, URL + "a_post.php?action=delete_user_post",
                MakeParamsHttp.delete_user_post(idpost, idpost_user_post_id));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }

    public static void report(String post_id, String userid_post_id, String report_type) {
        GlobalUtils.getInstance().mTaskHttp = new TaskHttp("a_post.php?action=report", mPOST, URL + "a_post.php?action=report",
                MakeParamsHttp.report(post_id, userid_post_id, report_type));
        GlobalUtils.getInstance().mTaskHttp.execute();
    }
}
