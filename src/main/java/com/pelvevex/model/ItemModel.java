/*
 * Mutable record for one listed entry, either media or a directory, with public fields that
 * callers set and read directly; mIsDirectory and mIsCheck start false.
 */
package com.pelvevex.model;

public class ItemModel {

	public String mID;

	public int mImageId;

	public String mTitle;

	public String mName;

	public String mArtist;

	public String mTime;

	public String mModified;

	public String mDir;

	public String mSize;
	
	public String mDate;

	public String mImage;

	public boolean mIsDirectory = false;

	public String mViewCount;

	public boolean mIsCheck = false;

	public int mFav;

	public String mDisplayName;

	public int mMusicType;

}
