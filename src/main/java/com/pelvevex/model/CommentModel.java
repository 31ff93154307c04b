/*
 * Plain holder for a song comment: String ids, text, time, counts and a nested UserModel.
 */
package com.pelvevex.model;

public class CommentModel {
    public String mID;
    public String mIDSong;
    public String mIDUser;
    public String mContent;
    public String mTime;
    public String mUserName;
    public String mUsetAva;
    public int mCountLike;
    public int mCountDislike;
    public int mCommentCountLikes;
    public UserModel mUser;
}
