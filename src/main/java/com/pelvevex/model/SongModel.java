/*
 * A user's recorded song with its counts, owner in mUser and karaoke in mSong; mID is what
 * DataTempUtils matches rows by and what a song comment push sends as id_main_post.
 */
package com.pelvevex.model;

import java.util.ArrayList;

public class SongModel {
    public String mID;
    public String mTitle;
    public String mLink;
    public String mCountry;
    public String mPostTitle;
    public String mTime;
    public String mType;
    public int mCountLike;
    public int mCountDislike;
    public int mCountView;
    public int mCountDownload;
    public int mCountComment;
    public int mState;
    public boolean mIsLike;
    public KaraokeModel mSong;
    public UserModel mUser;
    public ArrayList<CommentModel> mComment;

    /**
     * Gives both nested objects a value, the karaoke with empty String fields, so code reading
     * mSong or mUser right after finds them non-null.
     */
    public void createSongModel() {
        mSong = new KaraokeModel();
        mSong.initKaraoke();
        mUser = new UserModel();
    }
}
