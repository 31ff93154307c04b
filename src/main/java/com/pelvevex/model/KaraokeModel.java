/*
 * Extends MainModel with a country; initKaraoke sets the String fields to empty so none of them
 * stay null.
 */
package com.pelvevex.model;

public class KaraokeModel extends MainModel {
    public String mCountry;

    public void initKaraoke() {
        mID = "";
        mTitle = "";
        mImage = "";
        mViewCount = "";
        mCountry = "";
        mTime = "";
        mDir = "";
        mFileName = "";
    }
}
