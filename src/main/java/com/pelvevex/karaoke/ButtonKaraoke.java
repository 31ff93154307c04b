/*
 * Builds a share link from the song's ID and a message of its title and user name, then passes
 * both to OpenFileUtils.shareLink.
 */
package com.pelvevex.karaoke;

import android.app.Activity;

import com.pelvevex.model.SongModel;
import com.pelvevex.util.OpenFileUtils;

public class ButtonKaraoke {

    public static void shareSong(Activity mActivity , SongModel mSongModel) {
        String urlShare = "https://share.example/home?song=" + mSongModel.mID;
        // Fields are joined with newlines; a null mUser throws NullPointerException here.
        String shareContent = mSongModel.mTitle + "\n" + mSongModel.mUser.name + "\n" + "Kakoke: https://play.google.com/store/apps/details?id=com.pelvevex.karaokefull";
        OpenFileUtils.shareLink(mActivity, urlShare, shareContent);
    }
}
