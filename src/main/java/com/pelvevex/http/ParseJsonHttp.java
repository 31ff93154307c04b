/*
 * Turns JSON text from the server into the app's model objects: single objects, lists, counts and
 * ids. List parsers loop over a JSONArray and hand each element to a single-item parser, then keep
 * only results that pass a check such as a non-zero id. Most methods catch exceptions, print them
 * and return whatever was built so far, so callers get an empty list, a zero or a partly filled
 * model instead of an error. Avatar and post image paths are turned into full addresses by two
 * shared helpers. parseUserPostAndSong merges songs and user posts into one HomeModel list and can
 * sort it by time string.
 */
package com.pelvevex.http;

import android.content.Context;

import com.pelvevex.data.CheckData;
import com.pelvevex.karaokefull.R;
import com.pelvevex.model.ActionNotiModel;
import com.pelvevex.model.CommentModel;
import com.pelvevex.model.HomeModel;
import com.pelvevex.model.KaraokeModel;
import com.pelvevex.model.MessageModel;
import com.pelvevex.model.SongModel;
import com.pelvevex.model.UserMessageModel;
import com.pelvevex.model.UserModel;
import com.pelvevex.model.UserPostCommentModel;
import com.pelvevex.model.UserPostModel;
import com.pelvevex.util.Utils;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseJsonHttp {

    /**
     * Normalises an avatar value into a full address. Null, empty or the literal text "null" gives
     * the default avatar. A value starting with "images" gets the file host prefix. Any other
     * value not starting with "http" is treated as a bare file name in the low-resolution image
     * folder, so "abc.jpg" gets that folder prefix. Values already starting with "http" are
     * returned unchanged.
     */
    private static String getAvaLink(String avaLink) {
        if (avaLink == null || avaLink.equals("") || avaLink.equals("null")) {
            avaLink = "http://pictures.example/images/web/ava.png";
        } else if (avaLink.startsWith("images")) {
            avaLink = "http://files.example/karaoke/" + avaLink;
        } else if (!avaLink.startsWith("http")) {
            avaLink = "http://files.example/karaoke/images/low/" + avaLink;
        }

        return avaLink;
    }

    /**
     * Unlike getAvaLink, there is no default image here: a missing value becomes an empty string.
     * Only values starting with "/images" get the host prefix, and every other value is returned
     * as it is.
     */
    private static String getAvaPostLink(String avaLink) {
        if (avaLink == null || avaLink.equals("") || avaLink.equals("null")) {
            avaLink = "";
        } else if (avaLink.startsWith("/images")) {
            avaLink = "http://files.example/karaoke" + avaLink;
        }

        return avaLink;
    }

    /**
     * Reads one of the two follow counters from a single JSON object; if the text is not valid
     * JSON or the key is missing, the result is 0.
     */
    public static int getCountFollow(String jsonResult, boolean isFollowing) {
        int count = 0;
        try {
            JSONObject jsonObject = new JSONObject(jsonResult);
            if (isFollowing) {
                count = jsonObject.getInt("count_following");
            } else {
                count = jsonObject.getInt("count_follower");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * If any element lacks a required key, the loop stops and the comments parsed before it are
     * returned.
     */
    public static ArrayList<CommentModel> parseComments(Context context, String result) {
        ArrayList<CommentModel> list = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                CommentModel mComment = new CommentModel();

                JSONObject jsonObjectComment = jsonArray.getJSONObject(i);
                mComment.mID = jsonObjectComment.getString("id");
                mComment.mIDSong = jsonObjectComment.getString("id_song");
                mComment.mIDUser = jsonObjectComment.getString("id_user");
                mComment.mContent = jsonObjectComment.getString("content");
                mComment.mTime = jsonObjectComment.getString("time");
                mComment.mCountLike = jsonObjectComment.getInt("count_like");
                mComment.mCountDislike = jsonObjectComment.getInt("count_dislike");

                // The whole comment object is parsed again as a user, so its "id_user" field
                // becomes the user id and any name or avatar keys in the comment fill the user.
                mComment.mUser = parseUser(jsonObjectComment.toString());
                list.add(mComment);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * Collects the "total" field of each array element as a string, in array order.
     */
    public static ArrayList<String> parseCountSongs(String jsonString) {
        ArrayList<String> resArray = new ArrayList<>();

        try {
            JSONArray mJsonArray = new JSONArray(jsonString);
            for (int i = 0; i < mJsonArray.length(); i++) {
                JSONObject objSong = mJsonArray.getJSONObject(i);
                String count = objSong.getString("total");
                resArray.add(count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resArray;
    }

    /**
     * The default is a drawable URI built from the bg resource id, so callers always get a
     * loadable image string; it is replaced only when the response has a "link" key, which is
     * joined to the low-resolution picture folder.
     */
    public static String parseImage(Context context, String result) {
        String mImage = "drawable://" + R.drawable.bg;
        try {
            JSONObject jsonImg = new JSONObject(result);
            if (jsonImg.has("link")) {
                mImage = "http://pictures.example/images/low/" + jsonImg.getString("link");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mImage;
    }

    /**
     * Returns 0 when the key is missing or the text cannot be parsed, so 0 means no id.
     */
    public static long parseMessageId(String result) {
        long idReturn = 0;
        try {
            JSONObject jsonObjectUser = new JSONObject(result);
            if (jsonObjectUser.has("message_id")) {
                idReturn = jsonObjectUser.getLong("message_id");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return idReturn;
    }

    /**
     * Each element becomes a KaraokeModel whose mFav flag is set from the local favourites check;
     * a bad element ends the loop and keeps the earlier ones.
     */
    public static ArrayList<KaraokeModel> parseSongs(String result) {
        ArrayList<KaraokeModel> list = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(result);

            for (int i = 0; i < jsonArray.length(); i++) {
                KaraokeModel mKaraokeModel = new KaraokeModel();
                JSONObject item = jsonArray.getJSONObject(i);

                mKaraokeModel.mID = item.getString("yt_id");

                // Favourite state is looked up by the id just read, so the id must be assigned
                // before this call.
                boolean isFav = CheckData.isFav(mKaraokeModel.mID);

                if (!isFav) {
                    mKaraokeModel.mFav = 0;
                } else {
                    mKaraokeModel.mFav = 1;
                }

                // Removes the ".m4a", ".mp3" and ".mp4" text wherever it appears in the name, for
                // example "Song.mp3" becomes "Song".
                mKaraokeModel.mTitle = item.getString("name").replace(".m4a", "").replace(".mp3", "").replace(".mp4", "");
                // The thumbnail address is read from the "device_id" key of the response.
                mKaraokeModel.mImage = item.getString("device_id");

                if (mKaraokeModel.mID == null) mKaraokeModel.mID = "";
                if (mKaraokeModel.mTitle == null) mKaraokeModel.mTitle = "";
                if (mKaraokeModel.mImage == null) mKaraokeModel.mImage = "";
                // Swaps the default thumbnail file name for the medium-quality one in the same
                // folder.
                mKaraokeModel.mImage = mKaraokeModel.mImage.replace("/default.jpg", "/mqdefault.jpg");

                if (item.has("size")) {
                    // Formats the number with US grouping, so if Utils.getNum returns 1234567 the
                    // text is "1,234,567 views".
                    mKaraokeModel.mViewCount = String.format(Locale.US, "%,d", Utils.getNum(item.getString("size"))) + " views";
                }
                if (item.has("country")) {
                    mKaraokeModel.mCountry = item.getString("country");
                }

                list.add(mKaraokeModel);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * Builds a SongModel from one uploaded-song object: the uploader comes from parseUser on the
     * same object, and the karaoke track goes into the nested mSong. Only JSONException is caught,
     * and it stops parsing at the first missing required key, so later fields keep their defaults.
     */
    public static SongModel parseUploadSong(String result) {
        SongModel songModel = new SongModel();

        try {
            JSONObject jsonObjectSong = new JSONObject(result);
            songModel.mSong = new KaraokeModel();

            songModel.mID = jsonObjectSong.getString("id");
            songModel.mTitle = jsonObjectSong.getString("name");
            songModel.mLink = jsonObjectSong.getString("link");
            songModel.mCountry = jsonObjectSong.getString("country");
            songModel.mUser = parseUser(jsonObjectSong.toString());
            // "c_time" wins when both time keys exist; without either, getString throws and the
            // rest of the parse is skipped.
            if (jsonObjectSong.has("c_time")) {
                songModel.mTime = jsonObjectSong.getString("c_time");
            } else {
                songModel.mTime = jsonObjectSong.getString("time");
            }

            if (jsonObjectSong.has("post_title")) {
                songModel.mPostTitle = jsonObjectSong.getString("post_title");
            }
            // The inline comment is added only when all five comment keys are present and the
            // content is not empty; mComment is created here, so a song without one keeps whatever
            // default the model has.
            if (jsonObjectSong.has("id_comment") && jsonObjectSong.has("content") && jsonObjectSong.has("comment_user_ava")
                    && jsonObjectSong.has("comment_user_name") && jsonObjectSong.has("comment_user_id")) {
                if (!jsonObjectSong.getString("content").equals("")) {
                    songModel.mComment = new ArrayList<>();
                    CommentModel commentModel = new CommentModel();
                    commentModel.mContent = jsonObjectSong.getString("content");
                    commentModel.mID = jsonObjectSong.getString("id_comment");
                    commentModel.mUserName = jsonObjectSong.getString("comment_user_name");
                    commentModel.mIDUser = jsonObjectSong.getString("comment_user_id");
                    // The comment avatar goes through getAvaLink, so an empty value becomes the
                    // default avatar.
                    commentModel.mUsetAva = getAvaLink(jsonObjectSong.getString("comment_user_ava"));
                    if (jsonObjectSong.has("c_like")) {
                        commentModel.mCommentCountLikes = jsonObjectSong.getInt("c_like");
                    }
                    commentModel.mIDSong = songModel.mID;
                    songModel.mComment.add(commentModel);
                }
            }

            songModel.mCountLike = jsonObjectSong.getInt("count_like");
            songModel.mCountDislike = jsonObjectSong.getInt("count_dislike");
            songModel.mCountView = jsonObjectSong.getInt("count_view");
            songModel.mCountDownload = jsonObjectSong.getInt("count_download");
            songModel.mState = jsonObjectSong.getInt("state");
            if (jsonObjectSong.has("count_comment")) {
                songModel.mCountComment = jsonObjectSong.getInt("count_comment");
            }
            songModel.mSong.mID = jsonObjectSong.getString("id_karaoke");
            songModel.mSong.mTitle = jsonObjectSong.getString("yt_name");
            songModel.mSong.mImage = jsonObjectSong.getString("yt_image");
            songModel.mSong.mImage = songModel.mSong.mImage.replace("/default.jpg", "/mqdefault.jpg");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return songModel;
    }

    /**
     * Keeps only songs whose mID and mUser came out non-null, which drops entries that failed
     * before those fields were set.
     */
    public static ArrayList<SongModel> parseUploadSongs(Context context, String result) {
        ArrayList<SongModel> list = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                SongModel songModel = parseUploadSong(jsonArray.getString(i));

                if (songModel.mID != null && songModel.mUser != null) {
                    list.add(songModel);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * Fills a UserModel from whichever key variants the object has. Null or empty input returns a
     * fresh model without parsing. When two keys carry the same field, the one checked later wins,
     * so "u_name" overrides "name", "u_image" overrides "avatar" and "total_song" overrides
     * "photo_size".
     */
    public static UserModel parseUser(String result) {
        UserModel userModel = new UserModel();

        if (result == null || result.equals(""))
            return userModel;

        try {
            JSONObject jsonObjectUser = new JSONObject(result);
            // "id_user" is used when present, since objects such as comments also carry their own
            // "id"; with neither key, getString throws and the user stays unfilled.
            if (jsonObjectUser.has("id_user")) {
                userModel.id = jsonObjectUser.getString("id_user");
            } else {
                userModel.id = jsonObjectUser.getString("id");
            }
            if (jsonObjectUser.has("name")) {
                userModel.name = jsonObjectUser.getString("name");
            }
            if (jsonObjectUser.has("u_name")) {
                userModel.name = jsonObjectUser.getString("u_name");
            }
            if (jsonObjectUser.has("avatar")) {
                userModel.avatar = jsonObjectUser.getString("avatar");
            }
            if (jsonObjectUser.has("u_image")) {
                userModel.avatar = jsonObjectUser.getString("u_image");
            }

            // Same avatar rules as getAvaLink, applied to the field after both avatar keys have
            // been read.
            if (userModel.avatar.equals("") || userModel.avatar.equals("null")) {
                userModel.avatar = "http://pictures.example/images/web/ava.png";
            } else if (userModel.avatar.startsWith("images")) {
                userModel.avatar = "http://files.example/karaoke/" + userModel.avatar;
            } else if (!userModel.avatar.startsWith("http")) {
                userModel.avatar = "http://files.example/karaoke/images/low/" + userModel.avatar;
            }

            if (jsonObjectUser.has("email")) {
                userModel.email = jsonObjectUser.getString("email");
            }
            if (jsonObjectUser.has("address")) {
                userModel.address = jsonObjectUser.getString("address");
            }
            if (jsonObjectUser.has("description")) {
                userModel.description = jsonObjectUser.getString("description");
            }
            if (jsonObjectUser.has("web")) {
                userModel.web = jsonObjectUser.getString("web");
            }
            if (jsonObjectUser.has("permission")) {
                userModel.permission = jsonObjectUser.getString("permission");
            }
            if (jsonObjectUser.has("photo_size")) {
                userModel.total_songs = jsonObjectUser.getInt("photo_size");
            }
            if (jsonObjectUser.has("rank")) {
                userModel.rank = jsonObjectUser.getInt("rank");
            }
            if (jsonObjectUser.has("total_song")) {
                userModel.total_songs = jsonObjectUser.getInt("total_song");
            }
            if (jsonObjectUser.has("total_view")) {
                userModel.total_views = jsonObjectUser.getInt("total_view");
            }
            if (jsonObjectUser.has("count_follower")) {
                userModel.count_follower = jsonObjectUser.getInt("count_follower");
            }
            if (jsonObjectUser.has("count_following")) {
                userModel.count_following = jsonObjectUser.getInt("count_following");
            }
            if (jsonObjectUser.has("is_following")) {
                // Any non-zero value means the current user follows this one.
                userModel.isFollow = jsonObjectUser.getInt("is_following") == 0 ? false : true;
            }
            if (jsonObjectUser.has("mess_id")) {
                userModel.messageId = jsonObjectUser.getString("mess_id");
            }
            if (jsonObjectUser.has("time")) {
                userModel.time = jsonObjectUser.getString("time");
            }
            if (jsonObjectUser.has("country")) {
                userModel.country = jsonObjectUser.getString("country");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userModel;
    }

    /**
     * Returns null when the id stays 0, which covers a missing or zero "id" and an exception on
     * the first line; a failure after the id is read still returns the partly filled model.
     */
    private static UserMessageModel parseUserMessage(JSONObject jsonObjectUser) {
        UserMessageModel userModel = new UserMessageModel();

        try {
            userModel.id = jsonObjectUser.getInt("id");
            userModel.name = jsonObjectUser.getString("name");
            userModel.avatar = jsonObjectUser.getString("avatar");
            userModel.message = jsonObjectUser.getString("email");
            // The shown message is the email, with " - " and the description added when the
            // description is not empty, for example "x" and "y" give "x - y".
            if (!jsonObjectUser.getString("description").equals("")) {
                userModel.message = userModel.message + " - " + jsonObjectUser.getString("description");
            }
            userModel.mess_not_read_count = 0;
            // The server time string is converted to local milliseconds by Utils.
            userModel.time = Utils.convertDateToLocalMilisecord(jsonObjectUser.getString("time"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (userModel.id == 0) {
            return null;
        }

        return userModel;
    }

    public static ArrayList<UserMessageModel> parseUserMessages(String result) {
        ArrayList<UserMessageModel> list = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObjectUser = jsonArray.getJSONObject(i);
                UserMessageModel userModel = parseUserMessage(jsonObjectUser);
                if (userModel != null) {
                    list.add(userModel);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * Every key is required; an exception leaves the rest unset, and the model is dropped only if
     * the id never became non-zero.
     */
    private static ActionNotiModel parseActionNoti(JSONObject result) {
        ActionNotiModel actionNotiModel = new ActionNotiModel();

        try {
            actionNotiModel.id = result.getInt("id");
            actionNotiModel.id_noti_to_user = result.getInt("id_noti_to_user");
            actionNotiModel.id_main_post = result.getInt("id_main_post");
            actionNotiModel.id_noti_from_user = result.getInt("id_noti_from_user");
            actionNotiModel.post_type = result.getString("post_type");
            actionNotiModel.time = result.getString("time");
            actionNotiModel.content = result.getString("content");
            actionNotiModel.is_read = result.getInt("is_read");
            actionNotiModel.post_title = result.getString("post_title");
            actionNotiModel.post_image = result.getString("post_image");
            actionNotiModel.from_user_name = result.getString("from_user_name");
            actionNotiModel.from_user_avatar = getAvaLink(result.getString("from_user_avatar"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (actionNotiModel.id == 0) {
            return null;
        }

        return actionNotiModel;
    }

    public static ArrayList<ActionNotiModel> parseActionNotiList(String result) {
        ArrayList<ActionNotiModel> list = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject actionNotiObj = jsonArray.getJSONObject(i);
                ActionNotiModel actionNoti = parseActionNoti(actionNotiObj);
                if (actionNoti != null) {
                    list.add(actionNoti);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * Empty or null input returns an unfilled model instead of null, and parseUserPosts adds it to
     * the list as is.
     */
    public static UserPostModel parseUserPost(String result) {
        UserPostModel postModel = new UserPostModel();

        if (result == null || result.equals(""))
            return postModel;

        try {
            JSONObject jsonObjectPost = new JSONObject(result);
            postModel.content = jsonObjectPost.getString("content");
            postModel.count_dislike = jsonObjectPost.getInt("count_dislike");
            postModel.count_like = jsonObjectPost.getInt("count_like");
            postModel.id = jsonObjectPost.getInt("id");
            postModel.id_user = jsonObjectPost.getInt("id_user");
            postModel.id_user_follow = jsonObjectPost.getInt("id_user_follow");
            postModel.time = jsonObjectPost.getString("time");
            if (jsonObjectPost.has("user_follow_avatar")) {
                postModel.user_follow_avatar = getAvaLink(jsonObjectPost.getString("user_follow_avatar"));
            }
            if (jsonObjectPost.has("user_follow_name")) {
                postModel.user_follow_name = jsonObjectPost.getString("user_follow_name");
            }
            if (jsonObjectPost.has("user_post_name")) {
                postModel.user_post_name = jsonObjectPost.getString("user_post_name");
            }
            if (jsonObjectPost.has("user_post_avatar")) {
                postModel.user_post_avatar = getAvaLink(jsonObjectPost.getString("user_post_avatar"));
            }
            // The comment list is created before the remaining required keys are read, so a post
            // that fails after this point still has an empty list.
            postModel.user_post_comment_list = new ArrayList<>();
            postModel.type_post = jsonObjectPost.getInt("type_post");
            postModel.image = jsonObjectPost.getString("image");
            postModel.link = jsonObjectPost.getString("link");
            // Posts of type 2 carry image paths that need the host prefix; other types keep image
            // and link as sent.
            if (postModel.type_post == 2) {
                postModel.image = getAvaPostLink(postModel.image);
                postModel.link = getAvaPostLink(postModel.link);
            }
            postModel.title = jsonObjectPost.getString("title");
            if (jsonObjectPost.has("count_comment")) {
                postModel.count_comment = jsonObjectPost.getInt("count_comment");
            }
            // A preview comment is attached only when its id key exists and is non-zero; all its
            // other fields are then required.
            if (jsonObjectPost.has("user_post_comment_id") && jsonObjectPost.getInt("user_post_comment_id") != 0) {
                UserPostCommentModel userPostCommentModel = new UserPostCommentModel();
                userPostCommentModel.content = jsonObjectPost.getString("user_post_comment_content");
                userPostCommentModel.count_dislike = jsonObjectPost.getInt("user_post_comment_count_dislike");
                userPostCommentModel.count_like = jsonObjectPost.getInt("user_post_comment_count_like");
                userPostCommentModel.id = jsonObjectPost.getInt("user_post_comment_id");
                userPostCommentModel.id_post = postModel.id;
                userPostCommentModel.time = jsonObjectPost.getString("user_post_comment_time");
                userPostCommentModel.user_id = jsonObjectPost.getInt("user_post_comment_user_id");
                userPostCommentModel.user_name = jsonObjectPost.getString("user_post_comment_name");
                userPostCommentModel.user_avatar = getAvaLink(jsonObjectPost.getString("user_post_comment_avatar"));

                postModel.user_post_comment_list.add(userPostCommentModel);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return postModel;
    }

    /**
     * Wraps one post comment in a HomeModel of type 1000 and returns null when no non-zero id was
     * parsed, including for empty input or a parse error.
     */
    public static HomeModel parseUserPostComment(String result) {
        HomeModel postModel = new HomeModel();
        postModel.mType = 1000;

        UserPostCommentModel postCommentModel = new UserPostCommentModel();

        if (result != null && !result.equals("")) {
            try {
                JSONObject jsonObjectPost = new JSONObject(result);
                postCommentModel.content = jsonObjectPost.getString("content");
                postCommentModel.count_dislike = jsonObjectPost.getInt("count_dislike");
                postCommentModel.count_like = jsonObjectPost.getInt("count_like");
                postCommentModel.id = jsonObjectPost.getInt("id");
                postCommentModel.id_post = jsonObjectPost.getInt("id_post");
                postCommentModel.time = jsonObjectPost.getString("time");
                postCommentModel.user_id = jsonObjectPost.getInt("user_id");
                postCommentModel.user_avatar = getAvaLink(jsonObjectPost.getString("user_avatar"));
                postCommentModel.user_name = jsonObjectPost.getString("user_name");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (postCommentModel.id != 0) {
            postModel.mComment = postCommentModel;
        } else {
            postModel = null;
        }

        return postModel;
    }

    public static ArrayList<UserPostModel> parseUserPosts(String result) {
        ArrayList<UserPostModel> list = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(parseUserPost(jsonArray.getString(i)));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * Each element is parsed as a song or a user post depending on its "type" field, and the
     * item's time string is copied into mPos for sorting.
     */
    public static ArrayList<HomeModel> parseUserPostAndSong(String result, boolean isMyPost) {
        ArrayList<HomeModel> list = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                HomeModel homeModel = new HomeModel();
                JSONObject postObj = jsonArray.getJSONObject(i);

                // Type "song" gives mType 0 and type "user_post" gives mType 900; any other or
                // missing type assigns neither model.
                if (postObj.has("type")) {
                    if (postObj.getString("type").equals("song")) {
                        homeModel.mUserSong = parseUploadSong(postObj.toString());
                        homeModel.mType = 0;
                        homeModel.mPos = homeModel.mUserSong.mTime;
                    } else if (postObj.getString("type").equals("user_post")) {
                        homeModel.mPost = parseUserPost(postObj.toString());
                        homeModel.mType = 900;
                        homeModel.mPos = homeModel.mPost.time;
                    }
                }

                // Entries where neither branch assigned a model are skipped.
                if (homeModel.mUserSong != null || homeModel.mPost != null) {
                    list.add(homeModel);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Sorting runs only for the user's own feed; other feeds keep the server order.
        if (isMyPost) {
            sortMyPostByDate(list);
        }
        return list;
    }

    /**
     * mPos is set to the one-based position in the array, so the third element gets "3"; skipped
     * elements still use up their number.
     */
    public static ArrayList<HomeModel> parseUserPostComments(String result) {
        ArrayList<HomeModel> list = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject userPostCommentObject = jsonArray.getJSONObject(i);

                HomeModel homeModel = parseUserPostComment(userPostCommentObject.toString());
                if (homeModel != null) {
                    homeModel.mPos = String.valueOf(i + 1);
                    list.add(homeModel);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    /**
     * Bubble sort that swaps neighbours when the left mPos is smaller as a string, so the list
     * ends in descending string order: ["a", "b"] becomes ["b", "a"]. String.valueOf turns a null
     * mPos into "null" so the comparison does not throw. Time strings order correctly only if
     * their text order matches time order. The cost grows with the square of the list size.
     */
    private static void sortMyPostByDate(ArrayList<HomeModel> data) {
        for (int i = 0; i < data.size() - 1; i++) {
            for (int j = 0; j < data.size() - i - 1; j++) {
                if (String.valueOf(data.get(j).mPos).compareTo(String.valueOf(data.get(j + 1).mPos)) < 0) {
                    HomeModel homeModel = data.get(j);
                    data.set(j, data.get(j + 1));
                    data.set(j + 1, homeModel);
                }
            }
        }
    }

    public static MessageModel parse_message_Json(String result) {
        MessageModel mMessageModel = new MessageModel();
        try {
            JSONObject fullResult = new JSONObject(result);
            mMessageModel.title = fullResult.getString("title");
            mMessageModel.message = fullResult.getString("message");
            mMessageModel.from_user_id = fullResult.getInt("from_user_id");
            mMessageModel.from_user_name = fullResult.getString("from_user_name");
            mMessageModel.from_user_avatar = fullResult.getString("from_user_avatar");

            mMessageModel.to_user_id = fullResult.getInt("to_user_id");
            mMessageModel.to_user_name = fullResult.getString("to_user_name");
            mMessageModel.to_user_avatar = fullResult.getString("to_user_avatar");

            mMessageModel.time = fullResult.getLong("time");

            mMessageModel.is_send = true;
            // isOwner is true only when sender and receiver ids are equal; is_send is always set
            // to true for parsed messages.
            mMessageModel.isOwner = mMessageModel.from_user_id == mMessageModel.to_user_id;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mMessageModel;
    }

    /**
     * Like parseUploadSong, but for an entry that has a user and maybe a comment and country
     * without song data; createSongModel prepares the model first, and a JSONException returns
     * null so the list parser drops the entry.
     */
    private static SongModel parseUserWithEmptySong(String result) {
        SongModel songModel = new SongModel();
        songModel.createSongModel();

        try {
            JSONObject jsonObjectSong = new JSONObject(result);
            songModel.mUser = parseUser(jsonObjectSong.toString());
            if (jsonObjectSong.has("id_comment") && jsonObjectSong.has("content") && jsonObjectSong.has("comment_user_ava")
                    && jsonObjectSong.has("comment_user_name") && jsonObjectSong.has("comment_user_id")) {

                if (!jsonObjectSong.getString("content").equals("")) {
                    songModel.mComment = new ArrayList<>();
                    CommentModel commentModel = new CommentModel();
                    commentModel.mContent = jsonObjectSong.getString("content");
                    commentModel.mID = jsonObjectSong.getString("id_comment");
                    // The comment avatar is stored as sent, without the getAvaLink normalisation
                    // that parseUploadSong applies.
                    commentModel.mUsetAva = jsonObjectSong.getString("comment_user_ava");
                    commentModel.mUserName = jsonObjectSong.getString("comment_user_name");
                    commentModel.mIDUser = jsonObjectSong.getString("comment_user_id");
                    if (jsonObjectSong.has("c_like")) {
                        commentModel.mCommentCountLikes = jsonObjectSong.getInt("c_like");
                    }
                    commentModel.mIDSong = songModel.mID;
                    songModel.mComment.add(commentModel);
                }

            }

            if (jsonObjectSong.has("country")) {
                songModel.mCountry = jsonObjectSong.getString("country");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            songModel = null;
        }

        return songModel;
    }

    /**
     * A malformed array stops the loop and returns the entries collected so far.
     */
    public static ArrayList<SongModel> parseUsersWithEmptySongs(String result) {
        ArrayList<SongModel> list = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                SongModel song = parseUserWithEmptySong(jsonArray.getString(i));

                if (song != null) {
                    list.add(song);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return list;
    }
}
