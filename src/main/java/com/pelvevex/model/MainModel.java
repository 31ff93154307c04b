/*
 * Holds one list entry's data as public mutable fields with no logic: text values such as title,
 * path, artist and date, integer type and favourite values, and several boolean status flags.
 */
package com.pelvevex.model;

public class MainModel {
    public int mMusicType;
    public String mTitle;
    public String mDisplayName;
    public String mImage;
    public String mTime;
    public String mSize;
    public int mFav;
    public String mDate;
    public String mDir;
    public boolean mIsFull;
    public boolean mIsRaw;
    public boolean mIsDirectory;
    public boolean mIsWav;
    public boolean mIsEdited;
    public boolean mIsCheck;
    public int mImageId;
    public String mFileName;
    public String mModified;
    public String mArtist;
    public String mID;
    public String mViewCount;
}
