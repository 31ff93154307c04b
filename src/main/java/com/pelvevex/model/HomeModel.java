/*
 * One list row; getHomeFromSong fills mType, mUserSong and mPos, and DataTempUtils finds rows by
 * their mKaraoke or mUserSong id.
 */
package com.pelvevex.model;

public class HomeModel {
    public int mType;
    public int mChildType;
    public boolean mIsHide;
    public int mSize;
    public String mTitle;
    public String mPos;
    public KaraokeModel mKaraoke;
    public SongModel mUserSong;
    public UserPostModel mPost;
    public UserPostCommentModel mComment;
}
